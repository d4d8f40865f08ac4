/*
 * RecyclerView adapter that shows one day of a cached agenda feature as two kinds of rows: events
 * and presentations. The constructor reads the agenda config, loads the optional track, room and
 * speaker lookup arrays, and maps the raw agenda JSON to AgendaItems filtered to the shown date.
 * Binding styles each row from the config, then overrides colors from the item's track entry and
 * fills the speaker and room lines from small templates. Favorites are kept in AgendaFavoritePref.
 * updateDate and showFavorites rebuild the shown list and redraw the whole list.
 */
package de.rennemex.mlfbase.features.agenda.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.features.agenda.AgendaEventDetailActivity;
import de.rennemex.mlfbase.features.agenda.AgendaPresentationDetailActivity;
import de.rennemex.mlfbase.features.agenda.bl.AgendaItem;
import de.rennemex.mlfbase.features.agenda.bl.AgendaUtils;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.config.AgendaConfig;
import de.rennemex.mlfbase.utility.config.ContactsConfig;
import de.rennemex.mlfbase.utility.config.RoomsConfig;
import de.rennemex.mlfbase.utility.config.TracksConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.utility.prefs.AgendaFavoritePref;
import de.rennemex.mlfbase.utility.prefs.AgendaPrefs;

import java.util.Iterator;
import java.util.List;

public class AgendaListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	/**
	 * Raw agenda array from the cache. It is remapped each time the shown list is rebuilt, and
	 * searched by article GUID during binding to read the track, room and speaker fields.
	 */
	private JsonArray items;

    private String                  date;      // currently shown date
    /**
     * Backs every position: getItemCount, getItemViewType and onBindViewHolder all index this
     * list, so it must be replaced before notifyDataSetChanged is called.
     */
    private List<AgendaItem>        list;      // currently shown items

    private AgendaConfig                config;
	/**
	 * Each lookup array and its config pair is set only when both the feature name and the
	 * matching field are configured. Otherwise they stay null, and binding checks the array for
	 * null before touching the config.
	 */
	private JsonArray                   tracksItems;
	private TracksConfig                tracksConfig;
	private JsonArray                   roomItems;
	private RoomsConfig                 roomsConfig;
	private JsonArray                   contactsItems;
	private ContactsConfig              contactsConfig;
	/**
	 * Computed once in the constructor from the first shown day's list; updateDate and
	 * showFavorites do not recompute it.
	 */
	private List<String>                nowArticleNumbers; // article numbers of the presentations currently running
    private AgendaFavoritePref pref;

	public List<AgendaItem> getList ()
	{
		return list;
	}

	/**
	 * Tint for a set favorite icon. The inactive color is also the default TrackSeparator color
	 * when no track color applies.
	 */
	private int activeFavoriteColor;
	private int inactiveFavoriteColor;

	private String    featureName;
	/**
	 * Order matters: config must exist before the lookups read it, and items must be loaded before
	 * getCurrentDateAgendaItems maps them. The running article numbers are then taken from that
	 * day's list.
	 */
	public AgendaListAdapter (String featureName, String showDate) throws NoDataException
	{
		this.featureName = featureName;
		date = showDate;

		config = new AgendaConfig(featureName);

		if (!TextUtils.isEmpty(config.getTracksFeature()) && !TextUtils.isEmpty(config.getTrackField()))
		{
			tracksConfig = new TracksConfig(config.getTracksFeature());
			tracksItems = CacheUtil.getFeatureOrNull(Feature.Tracks, config.getTracksFeature());
		}

		if (!TextUtils.isEmpty(config.getRoomsFeature()) && !TextUtils.isEmpty(config.getRoomField()))
		{
			roomsConfig = new RoomsConfig(config.getRoomsFeature());
			roomItems = CacheUtil.getFeatureOrNull(Feature.Rooms, config.getRoomsFeature());
		}

		if (!TextUtils.isEmpty(config.getSpeakerFeature()) && !TextUtils.isEmpty(config.getSpeakerField()))
		{
			contactsConfig = new ContactsConfig(config.getSpeakerFeature());
			contactsItems = CacheUtil.getFeatureOrNull(Feature.Contacts, config.getSpeakerFeature());
		}

		activeFavoriteColor = config.getListFavoriteActiveColor();
		inactiveFavoriteColor = config.getListFavoriteInactiveColor();

        this.pref = new AgendaFavoritePref();

        items = CacheUtil.getFeature(Feature.Agenda, featureName);
		list = getCurrentDateAgendaItems();
		nowArticleNumbers = AgendaUtils.getCurrentPresentationArticleNumbers(list);
	}

	/**
	 * Maps the whole array on every call and then keeps only the items for date. The result is a
	 * fresh list, which showFavorites can prune without touching items.
	 */
	public List<AgendaItem> getCurrentDateAgendaItems()
	{
		List<AgendaItem> mappedItems = AgendaUtils.mapJsonToItems(items, config);
		List<AgendaItem> filteredItems = AgendaUtils.getItemsByDate(mappedItems, date);
		return filteredItems;
	}

	/**
	 * Same mapping without the date filter, so items from all days are returned.
	 */
	public List<AgendaItem> getAllAgendaItems()
	{
		return AgendaUtils.mapJsonToItems(items, config);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// viewType comes from AgendaItem.getType through getItemViewType. A value of 2 inflates an
		// event row and 1 a presentation row; any other value returns null.
		switch (viewType)
		{
			case 2:
			{
				View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.agenda_event_rowlayout, parent, false);
				return new EventViewHolder(v);
			}
			case 1:
			{
				View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.agenda_presentation_rowlayout, parent, false);
				return new PresentationViewHolder(v);
			}
		}
		return null;
	}

	/**
	 * Stores the new day in AgendaPrefs as a timestamp parsed from the date string, then rebuilds
	 * the list for that day only. A favorites filter applied earlier is not reapplied here.
	 */
	public void updateDate(String date)
	{
		this.date = date;
		long newTimeStamp = AgendaUtils.parseDateDDMMYYYY(date);
        AgendaPrefs.getInstance().edit().setSelectedDate(newTimeStamp).apply();
		list = getCurrentDateAgendaItems();
		notifyDataSetChanged();
	}


	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder vholder, int position)
	{
        AgendaItem item = list.get(position);

		int type = vholder.getItemViewType();
		switch (type)
		{
			case 2:
			{
				EventViewHolder holder = (EventViewHolder) vholder;

				// Rows are recycled, so both lines are made visible again before Text2 may be
				// hidden below.
				holder.Text1.setVisibility(View.VISIBLE);
				holder.Text2.setVisibility(View.VISIBLE);

				String text1 = item.getEventText1();
				if(!TextUtils.isEmpty(text1))
				{
					holder.Text1.setText(text1);
					holder.Text1.setTextColor(config.getListEventText1FontColor());
				}
				else
				{
					// An empty Text1 is blanked rather than hidden, so the row keeps its first
					// line.
					holder.Text1.setText("");
				}

                String text2 = item.getEventText2();
				if(!TextUtils.isEmpty(text2))
				{
					holder.Text2.setText(text2);
					holder.Text2.setTextColor(config.getListEventText2FontColor());
				}
				else
				{
					holder.Text2.setVisibility(View.GONE);
				}

				if(!TextUtils.isEmpty(text1))
				{
					holder.Text1.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
				}
				if(!TextUtils.isEmpty(text2))
				{
					holder.Text2.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
				}

				// Config background first; a valid track back color below replaces it.
				holder.Container.setBackgroundColor(config.getListEventBackColor());

				// The track field is read from the raw JSON event, not from AgendaItem, so the
				// event is looked up again by its GUID.
				JsonObject event = JsonUtils.findItemByArticleGuid(items, item.getArticleGuid());
				if (event != null && tracksItems != null)
				{
					String track = JsonUtils.getString(event, config.getTrackField());
					if (!TextUtils.isEmpty(track))
					{
						JsonObject trackItem = JsonUtils.findItemByArticleNumber(tracksItems, track);
						if (trackItem != null)
						{
							String trackFontColorString = JsonUtils.getString(trackItem, tracksConfig.getFontColorField());
							if (!TextUtils.isEmpty(trackFontColorString))
							{
								// Color.parseColor throws on a string it cannot parse. Catching
								// this keeps the config colors already set; for example "#FF0000"
								// parses, while "red!" leaves the row unchanged.
								try
								{
									int color = Color.parseColor(trackFontColorString);
									holder.Text1.setTextColor(color);
									holder.Text2.setTextColor(color);
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}

							String trackBackColorString = JsonUtils.getString(trackItem, tracksConfig.getBackColorField());
							if (!TextUtils.isEmpty(trackBackColorString))
							{
								try
								{
									int color = Color.parseColor(trackBackColorString);
									holder.Container.setBackgroundColor(color);
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						}
					}
				}

				// Details open only when both the feature config and the item allow it. The else
				// branch clears the listener, so a recycled row cannot keep a click handler from
				// an earlier item.
				if(config.isDetailsEnabled() && item.isDetailsEnabled())
				{
					holder.Container.setOnClickListener(view ->
					{
						Intent intent = new Intent(App.getInstance(), AgendaEventDetailActivity.class);
						// The activity is started from the application context, not an activity,
						// so it needs NEW_TASK.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("CALLER_FEATURENAME", featureName);
                        intent.putExtra("ARTICLEGUID", item.getArticleGuid());

						App.getInstance().startActivity(intent);
					});
				}
				else
				{
					holder.Container.setOnClickListener(null);
				}

				holder.ItemSeparator.setBackgroundColor(config.getListItemSeparatorColor());
				break;
			}
			case 1:
			{
				// PRESENTATION
				PresentationViewHolder holder = (PresentationViewHolder) vholder;

				// Fixed row height of 95 times the app's scale factor, matching the NowArea height
				// set in PresentationViewHolder.
				holder.Container.getLayoutParams().height = (int) (App.getInstance().scale * 95);

				// The "now" badge shows only for presentations whose article number was running
				// when the adapter was built.
				if(nowArticleNumbers.contains(item.getArticleNumber()))
				{
					holder.NowArea.setText(config.getListNowText());
					holder.NowArea.setTextColor(config.getListNowFontColor());
					holder.NowArea.setBackgroundColor(config.getListNowBackColor());
				}
				else
				{
					holder.NowArea.setText("");
					holder.NowArea.setBackgroundColor(Color.TRANSPARENT);
				}

                holder.Title.setText(item.getListText());
				holder.Title.setTextColor(config.getListTextFontColor());
				holder.Speaker.setTextColor(config.getListText2FontColor());
				holder.Room.setTextColor(config.getListText2FontColor());

                holder.StartTime.setText(item.getStartTimeHHMM());
                holder.StartTime.setTextColor(config.getListTimeFontColor());
				// When end times are enabled, the start time wraps its content so that the
				// separator and end time fit below it.
				if(config.isListEndDateTimeVisible())
				{
					ViewGroup.LayoutParams params = holder.StartTime.getLayoutParams();
					params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					holder.StartTime.setLayoutParams(params);

					holder.TimeSeparator.setVisibility(View.VISIBLE);
					holder.TimeSeparator.setBackgroundColor(config.getListTimeFontColor());

					holder.EndTime.setVisibility(View.VISIBLE);
                    holder.EndTime.setText(item.getEndTimeHHMM());
					holder.EndTime.setTextColor(config.getListTimeFontColor());
				}

				holder.Container.setBackgroundColor(config.getListBackColor());
				if(config.isDetailsEnabled() && item.isDetailsEnabled())
				{
					holder.Container.setOnClickListener(view ->
					{
						Intent intent = new Intent(App.getInstance(), AgendaPresentationDetailActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("CALLER_FEATURENAME", featureName);
                        intent.putExtra("ARTICLEGUID", item.getArticleGuid());

						App.getInstance().startActivity(intent);
					});
				}
				else
				{
					holder.Container.setOnClickListener(null);
				}

				holder.ItemSeparator.setBackgroundColor(config.getListItemSeparatorColor());

                // The configured icon replaces the layout's image only when its name resolves to a
                // positive drawable id.
                int favoriteIconId = DrawableUtil.getDrawableIntByName(config.getFavoriteIconName());
                if (favoriteIconId > 0)
                {
                    holder.Favorite.setImageDrawable(DrawableUtil.getDrawable(favoriteIconId));
                }

                // Favorite key is the article number followed by the config event id, e.g. "A12" +
                // "7" gives "A127". showFavorites builds the same key from its pId argument.
                String filter = item.getArticleNumber() + this.config.getEventId();
                // setActive both tints the icon and writes the pref, so binding re-adds or
                // re-removes the key it just read.
                this.setActive(holder.Favorite, filter, pref.getFavorites().contains(filter));
                holder.Favorite.setOnClickListener(null);
                holder.Favorite.setOnClickListener( v ->
                {
                    // State is read from the pref at click time rather than captured at bind time,
                    // so repeated clicks toggle correctly.
                    boolean isFavorite = !pref.getFavorites().contains(filter);
                    this.setActive((ImageView)v, filter, isFavorite);

                    trackEvent(isFavorite, item.getListText());
                });

                JsonObject event = JsonUtils.findItemByArticleGuid(items, item.getArticleGuid());
				// Default color, replaced below only when the event's track has a parsable back
				// color.
				holder.TrackSeparator.setBackgroundColor(inactiveFavoriteColor);
				if (event != null && tracksItems != null)
				{
					String track = JsonUtils.getString(event, config.getTrackField());
					if (!TextUtils.isEmpty(track))
					{
						JsonObject trackItem = JsonUtils.findItemByArticleNumber(tracksItems, track);
						if (trackItem != null)
						{
							String trackBackColorString = JsonUtils.getString(trackItem, tracksConfig.getBackColorField());
							if (!TextUtils.isEmpty(trackBackColorString))
							{
								try
								{
									int color = Color.parseColor(trackBackColorString);
									holder.TrackSeparator.setBackgroundColor(color);
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						}
					}
				}

				// The Speaker line is filled from the ListText2 template and the Room line from
				// the ListText3 template.
				FillTemplate(holder.Speaker, item.getListText2(), item, event);
				FillTemplate(holder.Room, item.getListText3(), item, event);
				break;
			}
		}
	}

	/**
	 * Checks placeholders in a fixed order: {Raum}, then {Track}, then {Referent}, and only the
	 * first match is used. On a match the whole text becomes the looked-up value, left empty when
	 * a lookup fails; the placeholder is not substituted inside the template. With no placeholder
	 * the template is shown as literal text. template must be non-null.
	 */
	private void FillTemplate(TextView view, String template, AgendaItem agendaItem, JsonObject event)
	{
		view.setText("");
		if (template.contains("{Raum}"))
		{
			// Needs the item's room value to be non-empty and rooms enabled, yet the lookup key
			// comes from the raw event's room field.
			if(event != null && roomItems != null && (!TextUtils.isEmpty(agendaItem.getRoom())) && roomsConfig.isEnabled())
			{
				String roomArticleNumber = JsonUtils.getString(event, config.getRoomField());
				JsonObject room = JsonUtils.findItemByArticleNumber(roomItems, roomArticleNumber);
				if(room != null)
				{
					view.setText(JsonUtils.getString(room, roomsConfig.getListTextField()));
				}
			}
		}
		else if (template.contains("{Track}"))
		{
			if (event != null && tracksItems != null)
			{
				String trackArticleNumber = JsonUtils.getString(event, config.getTrackField());
				if (!TextUtils.isEmpty(trackArticleNumber))
				{
					JsonObject track = JsonUtils.findItemByArticleNumber(tracksItems, trackArticleNumber);
					if (track != null)
					{
						view.setText(JsonUtils.getString(track, tracksConfig.getListTextField()));
					}
				}
			}
		}
		else if (template.contains("{Referent}"))
		{
			if (event != null && contactsItems != null)
			{
				String speakers = JsonUtils.getString(event, config.getSpeakerField());
				if (!TextUtils.isEmpty(speakers))
				{
					// Only the first of a comma-separated speaker list is shown: "C1,C2" looks up
					// "C1".
					String firstSpeaker = speakers.split(",")[0];
					JsonObject contact = JsonUtils.findItemByArticleNumber(contactsItems, firstSpeaker);
					if (contact != null)
					{
						view.setText(JsonUtils.getString(contact, contactsConfig.getItemTextField()));
					}
				}
			}
		}
		else
		{
			view.setText(template);
		}
	}

	/**
	 * Updates the icon tint and the stored favorite set together, so the displayed state and the
	 * pref stay in step.
	 */
	private void setActive(ImageView view, String filter, boolean active)
    {
        if(active)
        {
            view.setColorFilter(this.activeFavoriteColor);
            this.pref.addFavorite(filter);
        }
        else
        {
            view.setColorFilter(this.inactiveFavoriteColor);
            this.pref.removeFavorite(filter);
        }
    }

	@Override
	public int getItemCount()
	{
		// A null list reports zero rows instead of throwing.
		return list == null ? 0 : list.size();
	}

	@Override
	public int getItemViewType(int position)
	{
		AgendaItem item = list.get(position);
		return item.getType();
	}

    /**
     * Always rebuilds from the current day. When bShow is set, presentations whose key (article
     * number + pId) is not a favorite are dropped, and non-presentation items are dropped unless
     * the config shows events alongside favorites. When bShow is false, the full day is restored.
     */
    public void showFavorites (boolean bShow, String pId)
    {
        list = getCurrentDateAgendaItems();

        if (bShow)
        {
            Iterator iter = list.iterator();
            while (iter.hasNext())
            {
                AgendaItem item = (AgendaItem) iter.next();

                if(item.isPresentation())
                {
                    String filter = item.getArticleNumber() + pId;
                    if (!pref.getFavorites().contains(filter))
                    {
                        iter.remove();
                    }
                }
                else
                {
                    if(!this.config.isListShowFavoritesWithEvents())
                    {
                        iter.remove();
                    }
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Caches the event row's views once, so binding does not repeat the findViewById lookups.
     */
    public static class EventViewHolder extends RecyclerView.ViewHolder
	{
		private View Container;
		private TextView Text1;
		private TextView Text2;
		private View ItemSeparator;

		public EventViewHolder(View view)
		{
			super(view);

			Container = view.findViewById(R.id.event_container);

			ItemSeparator = view.findViewById(R.id.item_separator);
			Text1 = view.findViewById(R.id.event_text1);
			Text2 = view.findViewById(R.id.event_text2);
		}
	}

	/**
	 * Caches the presentation row's views; the field names match their uses in onBindViewHolder.
	 */
	public static class PresentationViewHolder extends RecyclerView.ViewHolder
	{
		private View Container;
		private TextView NowArea;
		private View ItemSeparator;
		private View TrackSeparator;

		private TextView Title;
		private TextView Speaker;
		private TextView Room;

		private TextView StartTime;
		private TextView EndTime;
		private View TimeSeparator;

        private ImageView Favorite;

		public PresentationViewHolder(View view)
		{
			super(view);

			Container = view.findViewById(R.id.presentation_container);
			NowArea = view.findViewById(R.id.now_area);
			ItemSeparator = view.findViewById(R.id.item_separator);
			TrackSeparator = view.findViewById(R.id.track_separator);

			Title = view.findViewById(R.id.presentation_title);
			Room = view.findViewById(R.id.presentation_room);
			Speaker = view.findViewById(R.id.presentation_speaker);
			StartTime = view.findViewById(R.id.start_time);
			EndTime = view.findViewById(R.id.end_time);
			TimeSeparator = view.findViewById(R.id.time_separator);
            Favorite = view.findViewById(R.id.favorite);

			// Sets the same scaled height of 95 used for the row container in binding.
			NowArea.getLayoutParams().height = (int) (App.getInstance().scale * 95);
		}
	}

    /**
     * Reports a favorite toggle to analytics under the feature's analytics title, using the
     * activated or deactivated action and the item's list text as the label.
     */
    private void trackEvent (boolean active, String name)
    {
        String action = (active ? MLFGaIntStrings.AgendaFavoriteActivated_Action: MLFGaIntStrings.AgendaFavoriteDeactivated_Action);
        GA.trackEvent(this.config.getTitleAnalytics(), action, name);
    }
}
