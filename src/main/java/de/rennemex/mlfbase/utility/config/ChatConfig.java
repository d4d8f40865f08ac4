/*
 * Reads the chat settings (texts, button labels, colours, switches, the chat service URL and app
 * key) from the module that PEConfigReader names as the chat feature. Each getter reads one key
 * from the module held by ConfigModuleWrapper. getContactsFeatures links the chat to the
 * contact-list features it names and adds the kiosk prefix when the app runs in kiosk mode. The
 * overrides of areContentGroupsEnabled and isAccessControlEnabled widen the parent's checks. Each
 * also returns true when any enabled contact feature has content groups enabled.
 */
package de.rennemex.mlfbase.utility.config;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.utility.PEConfigReader;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * This class caches no values itself, so each getter reads the module again on every call.
 */
public class ChatConfig extends ConfigModuleWrapper {
    public ChatConfig() {
        // The chat feature name is resolved once, when the object is built, and handed to the
        // wrapper; to follow a later change of that name, create a new instance.
        super(PEConfigReader.getChatFeatureName());
    }

    public String getDismissErrorBody() {
        return this.module.getString("DismissErrorBody");
    }

    public String getDismissSuccessBody() {
        return this.module.getString("DismissSuccessBody");
    }

    public String getDismissBody() {
        return this.module.getString("DismissBody");
    }

    public String getDismissTitle() {
        return this.module.getString("DismissTitle");
    }

    public String getLoginNoServerBody() {
        return this.module.getString("LoginNoServerBody");
    }

    public String getLoginDoubleBody() {
        return this.module.getString("LoginDoubleBody");
    }

    public String getLoginPwdWrongBody() {
        return this.module.getString("LoginPwdWrongBody");
    }

    public String getLoginPwdBody() {
        return this.module.getString("LoginPwdBody");
    }

    public String getLoginSuccessBody() {
        return this.module.getString("LoginSuccessBody");
    }

    public String getLoginExplainBody() {
        return this.module.getString("LoginExplainBody");
    }

    public String getLoginTitle() {
        return this.module.getString("LoginTitle");
    }

    public String getErrorContactNotAvailable() {
        return this.module.getString("ErrorContactNotAvailable");
    }

    /**
     * The colour getters return the int from the module's getColorAsInt, while the text getters
     * return the configured string unchanged.
     */
    public int getBackColor() {
        return this.module.getColorAsInt("BackColor");
    }

    public int getBackColorMe() {
        return this.module.getColorAsInt("BackColorMe");
    }

    public int getBackColorBadge() {
        return this.module.getColorAsInt("BackColorBadge");
    }

    public int getBackColorOther() {
        return this.module.getColorAsInt("BackColorOther");
    }

    public int getBackColorError() {
        return this.module.getColorAsInt("BackColorError");
    }

    public int getDateColorOther() {
        return this.module.getColorAsInt("DateColorOther");
    }

    public int getDateColorMe() {
        return this.module.getColorAsInt("DateColorMe");
    }

    public int getFontColorMe() {
        return this.module.getColorAsInt("FontColorMe");
    }

    public int getFontColorOther() {
        return this.module.getColorAsInt("FontColorOther");
    }

    public int getFontColorError() {
        return this.module.getColorAsInt("FontColorError");
    }

    public int getFontColorBadge() {
        return this.module.getColorAsInt("FontColorBadge");
    }

    /**
     * Unlike the other string getters, this name goes through addKioskPrefixIfNeed, which makes
     * the kiosk decision itself. getContactsFeatures instead checks kioskModeActive and then calls
     * the unconditional addKioskPrefix.
     */
    public String getMainContactsFeature() {
        return PEConfigReader.addKioskPrefixIfNeed(this.module.getString("MainContactsFeature"));
    }

    public String getDismissButton() {
        return this.module.getString("DismissButton");
    }

    public String getLoginButton() {
        return this.module.getString("LoginButton");
    }

    public String getContinueButton() {
        return this.module.getString("ContinueButton");
    }

    public String getChooseButton() {
        return this.module.getString("ChooseButton");
    }

    public String getSendButton() {
        return this.module.getString("SendButton");
    }

    public String getRepeatButton() {
        return this.module.getString("RepeatButton");
    }

    public String getSendErrorBody() {
        return this.module.getString("SendErrorBody");
    }

    public String getSendTitle() {
        return this.module.getString("SendTitle");
    }

    public String getContactsTitle() {
        return this.module.getString("ContactsTitle");
    }

    public String getUnknownContactname() {
        return this.module.getString("UnknownContactname");
    }

    public String getLoggingInMessage() {
        return this.module.getString("LoggingInMessage");
    }

    public String getLoggingOutMessage() {
        return this.module.getString("LoggingOutMessage");
    }

    public String getSendingMessage() {
        return this.module.getString("SendingMessage");
    }

    /**
     * Read as a plain boolean from the module; this class adds no default when the key is absent.
     */
    public boolean allowChatWithNotLoggedInUser() {
        return this.module.getBool("AllowChatWithNotLoggedInUser");
    }

    public boolean isSourceBadgeEnabled() {
        return this.module.getBool("SourceBadgeEnabled");
    }

    public boolean isListSearchEnabled() {
        return this.module.getBool("ListSearchEnabled");
    }

    public boolean isListText2Enabled() {
        return this.module.getBool("ListText2Enabled");
    }

    /**
     * The service URL and the app key are returned exactly as configured, with no kiosk prefix or
     * other change.
     */
    public String getChatServiceUrl() {
        return this.module.getString("ChatServiceUrl");
    }

    public String getChatServiceAppKey() {
        return this.module.getString("ChatServiceAppKey");
    }

    public String getNotAuthorizedBody() {
        return this.module.getString("NotAuthorizedBody");
    }

    public String getNewMessageHintText() {
        return this.module.getString("NewMessageHintText");
    }

    public int getNewMessageHintColor() {
        return this.module.getColorAsInt("NewMessageHintColor");
    }

    public int getNewMessageFrameColor() {
        return this.module.getColorAsInt("NewMessageFrameColor");
    }

    public int getNewMessageButtonColor() {
        return this.module.getColorAsInt("NewMessageButtonColor");
    }

    public int getNewMessageTextColor() {
        return this.module.getColorAsInt("NewMessageTextColor");
    }

    public int getNewMessageTextBackColor() {
        return this.module.getColorAsInt("NewMessageTextBackColor");
    }

    /**
     * Returns the contact feature names this chat draws its contacts from, in configured order. In
     * kiosk mode each name is rewritten, so a list of "A" and "B" becomes addKioskPrefix("A") and
     * addKioskPrefix("B"). Otherwise the list from getStringListOrNew is returned directly.
     */
    public List<String> getContactsFeatures() {
        // When the chat module does not exist, the result is a new empty list, so callers can loop
        // over it without a null check and the module is never touched.
        if (!this.exists) {
            return new ArrayList<>();
        }
        if (App.getInstance().kioskModeActive) {
            // A new list is built rather than editing the one returned by getStringListOrNew.
            List<String> list = new ArrayList<>();
            for (String feature : this.module.getStringListOrNew("ContactsFeatures")) {
                list.add(PEConfigReader.addKioskPrefix(feature));
            }
            return list;
        }
        return this.module.getStringListOrNew("ContactsFeatures");
    }

    /**
     * Content groups count as enabled when the chat module itself enables them or, failing that,
     * when any contact feature does.
     */
    @Override
    public boolean areContentGroupsEnabled() {
        if (super.areContentGroupsEnabled()) {
            return true;
        }
        return isAnyContactHasContentGroupsEnabled();
    }

    /**
     * The access-control fallback reuses the content-group scan, so content groups on a contact
     * feature also turn on access control for the chat.
     */
    @Override
    public boolean isAccessControlEnabled() {
        if (super.isAccessControlEnabled()) {
            return true;
        }
        return isAnyContactHasContentGroupsEnabled();
    }

    /**
     * Builds a new ConfigModuleWrapper for each contact feature name on every call and stops at
     * the first one that is both enabled and has content groups enabled. The cost grows with the
     * list length.
     */
    private boolean isAnyContactHasContentGroupsEnabled() {
        List<String> contactsFeatures = getContactsFeatures();
        // CollectionUtils.isEmpty treats null and an empty list alike, so both give false.
        if (!CollectionUtils.isEmpty(contactsFeatures)) {
            for (String str : contactsFeatures) {
                ConfigModuleWrapper configModuleWrapper = new ConfigModuleWrapper(str);
                if (configModuleWrapper.isEnabled() && configModuleWrapper.areContentGroupsEnabled()) {
                    return true;
                }
            }
        }
        return false;
    }
}
