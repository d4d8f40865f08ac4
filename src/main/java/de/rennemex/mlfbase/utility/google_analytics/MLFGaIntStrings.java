/*
 * Holds the German texts used for analytics: screen-name suffixes, event categories, actions,
 * labels and timing names, grouped by app feature as public static String fields with no methods.
 * Most suffix fields start with a space and a parenthesised word, so appended to a base screen
 * name they give e.g. "Rezepte (Zutaten)"; a few texts end in a space and read as prefixes
 * instead. The fields are not final, so each is one reassignable value shared across the process,
 * and readers get the current value at use time instead of a copy inlined at compile time. Many
 * fields hold equal text, but each is a separate field, so changing one leaves the others as they
 * are.
 */
package de.rennemex.mlfbase.utility.google_analytics;

/*
	Labels, categories, actions and screen-name suffixes used for analytics tracking.
 */
public class MLFGaIntStrings {
	
	/**
	 * Screen name for the main menu; MainMenuFeatureType, MainMenuTimer_MainMenuTimingVar and
	 * DashboardMenu_Category hold the same text but are separate fields.
	 */
	public static String MainMenuScreenName = "Hauptmenü";
	// strings for settings
	public static String Settings_KioskModeOnOffCategory = "";
	/**
	 * Starts with a space so it can be appended to another text: a base "X" gives "X aktiviert"
	 * (activated), and the next field gives "X deaktiviert".
	 */
	public static String Settings_KioskModeOnLabel = " aktiviert";
	public static String Settings_KioskModeOffLabel = " deaktiviert";

	/**
	 * Category for the analytics toggle; the two labels name the resulting state, while the "Set"
	 * pair holds the action verbs for activating and deactivating.
	 */
	public static String Settings_GoogleAnalyticsOnOffCategory = "Google Analytics";
	public static String Settings_GoogleAnalyticsOnLabel = "Google Analytics aktiviert";
	public static String Settings_GoogleAnalyticsOffLabel = "Google Analytics deaktiviert";
	public static String Settings_GoogleAnalyticsOnOffSetOn = "Aktivieren";
	public static String Settings_GoogleAnalyticsOnOffSetOff = "Deaktivieren";
	
	//beacon notifications
	/**
	 * "Beacon-Benachrichtigungen"
	 */
	public static String Settings_Beacons_GA_Category = "Beacon-Benachrichtigungen";
	/**
	 * "Beacon-Benachrichtigungen aktiviert"
	 */
	public static String Settings_Beacons_GA_ActivatedLabel = "Beacon-Benachrichtigungen aktiviert";
	/**
	 * "Beacon-Benachrichtigungen deaktiviert"
	 */
	public static String Settings_Beacons_GA_DeactivatedLabel = "Beacon-Benachrichtigungen deaktiviert";
	/**
	 * "Aktivieren"
	 */
	public static String Settings_Beacons_GA_Action_Activate = "Aktivieren";
	/**
	 * "Deaktivieren"
	 */
	public static String Settings_Beacons_GA_Action_Deactivate = "Deaktivieren";
	
	/**
	 * Article detail suffixes; appended to a screen name "Artikel" they give "Artikel (E-Mail)"
	 * and "Artikel (Detail)".
	 */
	public static String ArticleDetail_Email_ScreenSuffix = " (E-Mail)";
	public static String ArticleDetail_Detail_ScreenSuffix = " (Detail)";
	
	/**
	 * Overview, scan and browser suffixes for the barcode poster screens; the poster detail suffix
	 * follows separately.
	 */
	public static String BarcodePoster_ScreenSuffix = " (Übersicht)";
	public static String BarcodePoster_ScanSuffix = " (Scan)";
	public static String BarcodePoster_UrlScanSuffix = " (Browser)";

	public static String BarcodePosterDetail_ScreenSuffix = " (Detail)";
	
	/**
	 * Two list features each pair an overview suffix with a detail suffix; the texts match other
	 * features' fields but are kept apart.
	 */
	public static String IndexedListPosterScreenSuffix = " (Übersicht)";
	public static String IndexedListPosterDetailScreenSuffix = " (Detail)";

	public static String IndexedListDetailsScreenSuffix = " (Übersicht)";
	public static String IndexedListDetailsDetailScreenSuffix = " (Detail)";
	
	/**
	 * Recipe suffixes for overview, preparation, ingredients and sharing by e-mail.
	 */
	public static String RecipesScreenSuffix = " (Übersicht)";
	public static String RecipesPreparationSuffix = " (Zubereitung)";
	public static String RecipesIngredientsSuffix = " (Zutaten)";
	public static String RecipesSuffixShare = " (E-Mail)";
	/**
	 * Same words as RecipesSuffixShare but without the leading space: appended directly to
	 * "Rezept" it yields "Rezept(E-Mail)", while RecipesSuffixShare yields "Rezept (E-Mail)", so
	 * the two are not interchangeable.
	 */
	public static String RecipesEmailSuffix = "(E-Mail)";
	/**
	 * Category "Zutaten" (ingredients) and action "Hinzufügen" (add) for one ingredient; the
	 * add-all fields repeat both texts and add the value "Alle" (all) as the one text set apart.
	 */
	public static String RecipesEventsIngredientsAddIngredientCategory = "Zutaten";
	public static String RecipesEventsIngredientsAddIngredientAction = "Hinzufügen";
	public static String RecipesEventsIngredientsAddAllCategory = "Zutaten";
	public static String RecipesEventsIngredientsAddAllAction = "Hinzufügen";
	public static String RecipesEventsIngredientsAddAllValue = "Alle";
	
	/**
	 * Grouped-table recipe suffixes repeat the recipe texts; web and app items get " (Web-App)"
	 * and " (App)", each next to its own overview suffix.
	 */
	public static String GroupedTableRecipesScreenSuffix = " (Übersicht)";
	public static String GroupedTableRecipesPreparationSuffix = " (Zubereitung)";
	public static String GroupedTableRecipesIngredientsSuffix = " (Zutaten)";
	public static String GroupedTableRecipesSuffixShare = " (E-Mail)";
	public static String GroupedTableWebScreenSuffix = " (Übersicht)";
	public static String GroupedTableWebItemSuffix = " (Web-App)";
	public static String GroupedTableAppScreenSuffix = " (Übersicht)";
	public static String GroupedTableAppItemSuffix = " (App)";
	/**
	 * Ingredient event texts for grouped-table recipes, equal in value to the Recipes ingredient
	 * fields.
	 */
	public static String GroupedTableRecipesEventsIngredientsAddIngredientCategory = "Zutaten";
	public static String GroupedTableRecipesEventsIngredientsAddIngredientAction = "Hinzufügen";
	public static String GroupedTableRecipesEventsIngredientsAddAllCategory = "Zutaten";
	public static String GroupedTableRecipesEventsIngredientsAddAllAction = "Hinzufügen";
	public static String GroupedTableRecipesEventsIngredientsAddAllValue = "Alle";
	public static String GroupedTableDetailsScreenSuffix = " (Übersicht)";
	public static String GroupedTableDetailsDetailScreenSuffix = " (Detail)";
	
	/**
	 * Shopping list suffixes for scan, organise, manual edit and e-mail sharing.
	 */
	public static String ShoppingListScreenScanSuffix = " (Scan)";
	public static String ShoppingListScreenOrganizeSuffix = " (Organisieren)";
	public static String ShoppingListScreenManualEditSuffix = " (Manuell)";
	public static String ShoppingListScreenShareEmailSuffix = " (E-Mail)";
	
	// static strings for viewflipperbanner
	public static String ViewFlipperBannerSuffix = " (Flipper)";

	/**
	 * Text reads "entry reactivated".
	 */
	public static String ShoppingList_Check_Item_Action = "Eintrag reaktiviert";
	public static String ShoppingList_UnCheck_Item_Action = "Eintrag abgehackt";
	/**
	 * Suffix-form text " (Details)" with a trailing s, distinct from the " (Detail)" used by the
	 * detail screens.
	 */
	public static String ShoppingList_Show_Change_Quality = " (Details)";
	/**
	 * Manual edits read "entry changed", "entry deleted" and "entry added"; the scanner insert
	 * text equals the manual insert text, and a scanner error reads "error while adding".
	 */
	public static String ShoppingList_Manual_Update_Action = "Eintrag geändert";
	public static String ShoppingList_Manual_Delete_Action = "Eintrag gelöscht";
	public static String ShoppingList_Manual_Insert_Action = "Eintrag hinzugefügt";
	public static String ShoppingList_Scanner_Insert_Action = "Eintrag hinzugefügt";
	public static String ShoppingList_Scanner_Error_Action = "Fehler beim Hinzufügen";

	/**
	 * Delete-all pairs "Löschen" (delete) with the label "Alle Einträge" (all entries); the
	 * single-item delete action holds the same "Löschen" text.
	 */
	public static String ShoppingListEventsReactivateAction = "Reaktivieren";
	public static String ShoppingListEventsDeleteAllAction = "Löschen";
	public static String ShoppingListEventsDeleteAllLabel = "Alle Einträge";
	public static String ShoppingListEventsDeleteItemAction = "Löschen";
	public static String ShoppingListEventsStrikeThroughAction = "Durchstreichen";
	public static String ShoppingListEventsItemIncreaseAmountAction = "Anzahl erhöhen";
	public static String ShoppingListEventsItemDecreaseAmountAction = "Anzahl verringern";
	/**
	 * Leading space so appending it to a count reads naturally: a count of 12 gives "12 Einträge"
	 * (12 entries).
	 */
	public static String ShoppingListEventsItemsLoadedSuffix = " Einträge";
	/**
	 * Barcode scan fields: category "Barcode", a scan action "Scannen" and an add action
	 * "Hinzufügen".
	 */
	public static String ShoppingListEventsScanBarcodeAction = "Scannen";
	public static String ShoppingListEventsScanBarcodeAddAction = "Hinzufügen";
	public static String ShoppingListEventsScanBarcodeCategory = "Barcode";
	/**
	 * Manual edit actions: "Hinzufügen" for creating and "Ändern" (change) for editing an entry.
	 */
	public static String ShoppingListEventsManualEditCreateAction = "Hinzufügen";
	public static String ShoppingListEventsManualEditEditAction = "Ändern";
	
	// strings for contactfavs
	public static String ContactsFilterFavorites_Event_Title_All = "Alle Kontakte anzeigen";
	public static String ContactsFilterFavorites_Event_Title_Only_Fav = "Nur Favoriten anzeigen";
	/**
	 * Action shared by both favourite-filter labels, which read "show all contacts" and "show only
	 * favourites".
	 */
	public static String ContactsFilterFavorites_Event_Action = "Kontakte filtern";
	/**
	 * Text "Einkaufszettel" (shopping list); ScanGo_ShoppingList_Suffix wraps the same word in
	 * parentheses.
	 */
	public static String ShoppingListName = "Einkaufszettel";

	//strings for remote push messages
	public static String RemoteNotification_Event_Category = "Remote Notification";
	/**
	 * Registration outcomes "succeeded" and "failed", plus received-message and dialog actions,
	 * for the remote notification category.
	 */
	public static String RemoteNotification_Event_Action_RegistrationSucceeded = "Registrierung erfolgreich";
	public static String RemoteNotification_Event_Action_RegistrationFailed = "Registrierung fehlgeschlagen";
	public static String RemoteNotification_Event_Action_MessageRecieved = "Empfangen";
	public static String RemoteNotification_Event_Action_DialogShown = "Dialog";
	
	/**
	 * Local notifications have their own category but reuse "Empfangen" (received) as action, so
	 * the category is what tells local from remote among these texts.
	 */
	public static String LocalNotification_Event_Category_LocalNotification = "Local Notification";
	public static String LocalNotification_Event_Action_Received = "Empfangen";

	/**
	 * Agenda texts: document suffix, favourite on and off actions, and label/action pairs for the
	 * running talk ("Jetzt", now) and for showing only favourites or all talks.
	 */
	public static String AgendaDocumentScreenSuffix = " (Dokument)";
	public static String AgendaFavoriteActivated_Action = "Favorit aktiviert";
	public static String AgendaFavoriteDeactivated_Action = "Favorit deaktiviert";
	public static String AgendaNow_Label = "Jetzt";
	public static String AgendaNow_Action = "Zeige laufenden Vortrag";
	public static String AgendaFavorites_Label = "Favoriten";
	public static String AgendaFavorites_ShowFavorites_Action = "Zeige nur Favoriten";
	public static String AgendaFavorites_ShowAll_Action = "Zeige alle Vorträge";

	/**
	 * Branch suffixes for list, map, feedback, details, phone call, e-mail, homepage and
	 * navigation.
	 */
	public static String BranchesListScreenSuffix = " (Übersicht)";
	public static String BranchesMapScreenSuffix = " (Karte)";
	public static String Branches_Feedback_ScreenSuffix = " (Honestly)";
	public static String Branches_Details_ScreenSuffix = " (Detail)";
	public static String Branches_CallPhone_ScreenSuffix = " (Telefon)";
	public static String Branches_Email_ScreenSuffix = " (E-Mail)";
	public static String Branches_Homepage_ScreenSuffix = " (Homepage)";
	public static String Branches_Directions_ScreenSuffix = " (Navigation)";

	/**
	 * "Seitenmenü" (side menu) serves as both label and category with action "Öffnen" (open); the
	 * map and market-photo fields pair their own category with the same action text.
	 */
	public static String Branches_Events_Menu_Label = "Seitenmenü";
	public static String Branches_Events_Menu_Category = "Seitenmenü";
	public static String Branches_Events_Menu_Action = "Öffnen";

	public static String Branches_Events_Map_Category = "Karte";
	public static String Branches_Events_Map_Action = "Öffnen";

	public static String Branches_Events_Photo_Map_Category = "Marktfoto";
	public static String Branches_Events_Photo_Map_Action = "Öffnen";

	/**
	 * Equal in value to BranchesListScreenSuffix, kept as a separate field for branch events.
	 */
	public static String Branches_Events_ScreenSuffix = " (Übersicht)";

	/**
	 * Beacon event texts: message received, region entered and left, and three approach actions
	 * for the immediate, near and far proximity levels.
	 */
	public static String BeaconNotification_Event_Category = "Beacons";
	public static String BeaconNotification_Event_Action_MessageRecieved = "Nachricht empfangen";
	public static String BeaconNotification_Event_Action_Region_In = "Region betreten";
	public static String BeaconNotification_Event_Action_Region_Out = "Region verlassen";
	public static String BeaconNotification_Event_Action_Immediately = "Beacon angenähert (Unmittelbar)";
	public static String BeaconNotification_Event_Action_Near = "Beacon angenähert (Nah)";
	public static String BeaconNotification_Event_Action_Far = "Beacon angenähert (Fern)";

	/**
	 * Chat suffixes for overview, detail and contacts.
	 */
	public static String ChatOverviewScreenSuffix = " (Übersicht)";
	public static String ChatDetailScreenSuffix = " (Detail)";
	public static String ChatContactsScreenSuffix = " (Kontakte)";
	/**
	 * Chat login action and its labels: password entry, explanation, success, invalid message,
	 * wrong password, failure and use on several devices.
	 */
	public static String ChatLogInAction = "Anmeldung";
	public static String ChatInputPasswordLabel = "Passworteingabe";
	public static String ChatExplationLabel = "Erklärung";
	public static String ChatSuccessLabel = "Erfolgreich";
	public static String ChatWrongMessageLabel = "Ungültige Nachricht";
	public static String ChatWrongPassLabel = "Falsches Passwort";
	public static String ChatErrorLabel = "Fehlgeschlagen";
	public static String ChatHasOtherDeviceLabel = "Auf merheren Geräten";
	/**
	 * Receive and send actions; the send labels read "not possible" and "retry".
	 */
	public static String ChatReceiveMessageAction = "Nachricht empfangen";
	public static String ChatSendMessageAction = "Nachricht senden";
	public static String ChatSendMessageNotPossibleLabel = "Nicht möglich";
	public static String ChatSendMessageAgainLabel = "Wiederholen";
	public static String ChatLogOutAction = "Abmeldung";

	public static String NotAutorizedLabel = "Nicht autorisiert";

	// Offers
	public static String OffersScreenSuffix = " (Übersicht)";
	/**
	 * Offers suffixes for the overview screen and its events, plus add and remove actions.
	 */
	public static String Offers_Events_ScreenSuffix = " (Übersicht)";
	public static String Offers_Events_Add = "Hinzufügen";
	public static String Offers_Events_Remove = "Entfernen";

	// Settings Menu Options
	public static String SettingLogOutAction = "Abmelden";
	/**
	 * Settings explanation label; the advanced-mode suffix reads " (Geschützt)" (protected).
	 */
	public static String SettingExplanationLabel = "Erklärung";
	public static String SettingsAdvancedModeSuffix = " (Geschützt)";

	// strings for ask the expert
	public static String AskTheExpertNotPossibleLabel = "Nicht möglich";
	/**
	 * Same text as ChatSendMessageAction, held separately for the ask-the-expert feature.
	 */
	public static String AskTheExpertSendMessageAction = "Nachricht senden";

	// strings for network errors
	public static String ErrorCategory = "Fehler";
	/**
	 * Under category "Fehler" (error), label "Keine Verbindung" (no connection) and action
	 * "Verbinden" (connect); the network category pairs "Netzwerk" with the load action "Laden".
	 */
	public static String ErrorNoConnection = "Keine Verbindung";
	public static String ErrorActionConnect = "Verbinden";

	public static String NetworkCategory = "Netzwerk";
	public static String NetworkActionLoad = "Laden";

	//strings for events
	public static String DetailsSuffix = " (Detail)";
	/**
	 * Generic overview and detail suffixes not bound to one feature.
	 */
	public static String OverviewSuffix = " (Übersicht)";

	public static String EventsScreenSuffix = " (Übersicht)";
	public static String EventsScreenEmailSuffix = " (E-Mail)";
	public static String EventsScreenDetailSuffix = " (Detail)";
	public static String EventsScreenDetailTitleSuffix = " (Details)";
	public static String EventsScreenDetailEmailSuffix = " (E-Mail)";
	public static String EventsScreenDetailHomepageSuffix = " (Homepage)";
	/**
	 * Calendar action "Eintragen" (enter); the next suffix starts with a space, so "Termin" plus
	 * it gives "Termin eingetragen" (entered).
	 */
	public static String EventsScreenDetailEventsCalendarAction = "Eintragen";
	public static String EventsScreenDetailEventsCalendarActionCreateSuffix = " eingetragen";

	//strings for message of the day
	public static String MOTDScreenSuffix = " (Übersicht)";
	/**
	 * Message-of-the-day texts repeat the event-screen texts field for field, including the
	 * calendar action and its " eingetragen" suffix.
	 */
	public static String MOTDScreenEmailSuffix = " (E-Mail)";
	public static String MOTDScreenDetailSuffix = " (Detail)";
	public static String MOTDScreenDetailTitleSuffix = " (Details)";
	public static String MOTDScreenDetailEmailSuffix = " (E-Mail)";
	public static String MOTDScreenDetailHomepageSuffix = " (Homepage)";
	public static String MOTDScreenDetailEventsCalendarAction = "Eintragen";
	public static String MOTDScreenDetailEventsCalendarActionCreateSuffix = " eingetragen";

	//strings for flyer
	public static String Flyer_Detail_ScreenSuffix = " (Detail)";
	public static String Flyer_Overview_ScreenSuffix = " (Übersicht)";

	// strings for filtered list with article details
	public static String FilteredListArticle_Detail_ScreenSuffix = " (Detail)";
	public static String FilteredListArticle_Overview_ScreenSuffix = " (Übersicht)";
	/**
	 * Article list actions for add, remove and print; print outcomes read "Erfolgreich"
	 * (succeeded) and "Fehlgeschlagen" (failed).
	 */
	public static String FilteredListArticle_Event_Action_Add = "Hinzufügen";
	public static String FilteredListArticle_Event_Action_Remove = "Entfernen";
	public static String FilteredListArticle_Event_Action_Print = "Drucken";
	public static String FilteredListArticle_Event_Action_Print_Succeeded = "Erfolgreich";
	public static String FilteredListArticle_Event_Action_Print_Failed = "Fehlgeschlagen";
	/**
	 * Search and filter categories; filter actions report "Aktiviert" or "Deaktiviert".
	 */
	public static String FilteredListArticle_Search_Category = "Suche";
	public static String FilteredListArticle_Filter_Category = "Filter";
	public static String FilteredListArticle_Filter_Action_Activated = "Aktiviert";
	public static String FilteredListArticle_Filter_Action_Deactivated = "Deaktiviert";

	//strings for ImpressumActivity
	public static String ImpressumFeatureType = "Impressum";
	/**
	 * Legal-notice feature type and screen name hold the same text.
	 */
	public static String ImpressumScreenName = "Impressum";

	//strings for LicenceActivity
	public static String LicenseFeatureType = "Lizenzen";
	/**
	 * Licence feature type and screen name hold the same text.
	 */
	public static String LicenseScreenName = "Lizenzen";

	//strings for MainMenuActivity
	public static String MainMenuFeatureType = "Hauptmenü";

	/**
	 * Access-control category with outcomes accepted, rejected and wrong password.
	 */
	public static String MainMenuEvent_AccessControl_Category = "Zugangskontrolle";
	public static String MainMenuEvent_AccessControl_Action_Yes = "Akzeptiert";
	public static String MainMenuEvent_AccessControl_Action_No = "Abgelehnt";
	public static String MainMenuEvent_AccessControl_Wrong_Password = "Falsches Passwort";

	public static String MainMenuEvent_MenuButtonPressed_Category = "Seitenmenü";
	/**
	 * Title and category both read "Seitenmenü", equal to Branches_Events_Menu_Category.
	 */
	public static String MainMenuEvent_MenuButtonPressed_Action = "Öffnen";
	public static String MainMenuEvent_MenuButtonPressed_Title = "Seitenmenü";

	public static String MainMenuEvent_BannerPressed_Category = "Banner";
	/**
	 * Banner action holds the English word "Touch".
	 */
	public static String MainMenuEvent_BannerPressed_Action = "Touch";

	public static String MainMenuEvent_Splash_Category = "Splash";
	/**
	 * Splash action reads "don't show again".
	 */
	public static String MainMenuEvent_Splash_DoNotShowAction = "Nicht mehr anzeigen";

	/**
	 * Timing category "Bildschirm" (screen); the timing variable holds the same text as
	 * MainMenuScreenName.
	 */
	public static String MainMenuTimer_MainMenuVisibleCategory = "Bildschirm";
	public static String MainMenuTimer_MainMenuTimingVar = "Hauptmenü";

	// strings for dashboard menu
	public static String DashboardMenu_Category = "Hauptmenü";
	public static String DashboardMenu_Open_Action = "Öffnen";

	// Strings for SearchActivity
	public static String SearchTermAction = "Suche";

	// strings for  passcodeactivity
	public static String PasscodeSuffix = " (PIN-Code)";
	/**
	 * PIN-code suffix, invalid-value text and entry action "Eingeben" (enter).
	 */
	public static String PasscodeEntryInvalidValue = "Ungültiger Wert";
	public static String PasscodeEntryAction = "Eingeben";

	// strings for ScanGo_Basket and ShoppingList_Basket Activity
	public static String ScanGo_ShoppingList_Suffix = " (Einkaufszettel)";
	/**
	 * Scan-and-go suffixes for basket, basket help and full basket.
	 */
	public static String ScanGo_Basket_Basket_Suffix = " (Einkaufskorb)";
	public static String ScanGo_Basket_Help_Suffix = " (Einkaufskorb - Hilfe)";
	public static String ScanGo_Basket_Full_Basket_Suffix = " (Einkaufskorb - Voll)";

	// strings for ScanGo_ArticleScanner Activity
	public static String ScanGo_ArticleScanner_Show_Suffix = " (Scanner)";
	/**
	 * Scanner texts: double scan, voucher screen, scan error, scanned code, manual GTIN input, and
	 * the discount scanner with its error suffix.
	 */
	public static String ScanGo_ArticleScanner_RepeatedScan_Suffix = " (Scanner - Zweifacher Scan)";
	public static String ScanGo_ArticleScanner_Voucher_ScreenSuffix = " (Scanner Gutschein)";
	public static String ScanGo_ArticleScanner_Error_Action = "Fehler beim Artikelscan";
	public static String ScanGo_ArticleScanner_Code_Scanned_Action = "Code gescannt";
	public static String ScanGo_ArticleScanner_Manual_Input_Suffix = " (GTIN)";
	public static String ScanGo_ArticleScanner_DiscountScanner_Suffix = " (Rabatt-Scanner)";
	public static String ScanGo_ArticleScanner_DiscountScannerError_Suffix = " (Rabatt-Scanner Fehler)";

	// strings for ScanGo_SelectArticle Activity
	public static String ScanGo_SelectArticle_Show_Suffix = " (Artikelauswahl)";

	// strings for ScanGo_SelectQuantity Activity
	public static String ScanGo_SelectQuantity_Add_New_Article_Suffix = " (Mengenauswahl)";
	/**
	 * Quantity selection suffixes for a repeated add and a change, with added and removed actions.
	 */
	public static String ScanGo_SelectQuantity_Add_Existed_Article_Suffix = " (Wiederholtes Hinzufügen)";
	public static String ScanGo_SelectQuantity_Change_Suffix = " (Artikeländerung)";
	public static String ScanGo_SelectQuantity_Added_Action = "Artikel hinzugefügt";
	public static String ScanGo_SelectQuantity_Removed_Action = "Artikel entfernt";

	// strings for ScanGO_StartCode Activity
	public static String ScanGo_StartCode_Suffix = " (Start-Code)";
	/**
	 * Start-code help suffix, scanned action and invalid-code text.
	 */
	public static String ScanGo_StartCode_Help_Suffix = " (Start-Code - Hilfe)";
	public static String ScanGo_StartCode_Scannded_Action = "Start-Code gescannt";
	public static String ScanGo_StartCode_InvalidCode = "Ungültiger Start-Code gescannt";

	// strings for ScanGo_Checkout Activity
	public static String ScanGo_Checkout_CashRegister_Suffix = " (Kasse)";
	/**
	 * Checkout help and completion suffixes, then the completed-purchase action.
	 */
	public static String ScanGo_Checkout_Help_Suffix = " (Kasse - Hilfe)";
	public static String ScanGo_Checkout_Complete_Suffix = " (Einkauf abschließen)";
	public static String ScanGo_Checkout_Completed_Action = "Einkauf abgeschlossen";

	// strings for ScanGo_DiscountArticle Activity
	public static String ScanGo_DiscountArticle_Scanned_Action = "Rabattierter Artikel gescannt";

	//strings for scan-stuff
	public static String BarcodePoster_Event_Scan_Category = "Barcode";
	/**
	 * Same category and action texts as the shopping list barcode scan fields.
	 */
	public static String BarcodePoster_Event_Scan_Action = "Scannen";

	/**
	 * Generic open action, same text as the other "Öffnen" fields.
	 */
	public static String ModuleOpen_Action = "Öffnen";

	//strings for contacts
	public static String ContactsScreenSuffix = " (Kontakte)";
	/**
	 * Contact suffixes for scan, scan help and business card.
	 */
	public static String Contact_ScanSuffix = " (Scan)";
	public static String Contact_Scan_Help_Suffix = " (Scan - Hilfe)";
	public static String Contact_Vcard_Screen_Suffix = " (Visitenkarte)";

	/**
	 * Despite its Suffix name, a whole phrase with no leading space or parentheses; the two fields
	 * after it read "favourited" and "not favourited".
	 */
	public static String Contact_Favorize_Screen_Suffix = "Kontakt favorisieren";
	public static String Contact_Favorize_Name_Favorized = "Kontakt favorisiert";
	public static String Contact_Favorize_Name_Not_Favorized = "Kontakt nicht favorisiert";

	/**
	 * Contact QR scan title, action and invalid-code title.
	 */
	public static String Contact_Scanned_Title = "Kontakt gescannt";
	public static String Contact_Scanned_Action = "Kontakt-QR-Code scannen";
	public static String Contact_Scanned_Invalid_Title = "Ungültiger Kontakt-QR-Code";
	//strings for new Contact
	public static String Contact_New_Contact_Screen_Suffix = " (Neuer Kontakt)";
	/**
	 * Named Title but shaped like a suffix, with leading space and parentheses: " (Neu)" (new).
	 */
	public static String Contact_New_Contact_Screen_Title = " (Neu)";

	//strings for editing contact
	public static String Contact_Edit_Contact_Screen_Suffix = " (Kontakt bearbeiten)";
	/**
	 * Edit-contact title, saved and not-saved names, and action; the business-card edit fields
	 * follow the same pattern.
	 */
	public static String Contact_Edit_Contact_Screen_Title = "Kontakt bearbeiten";
	public static String Contact_Edit_Contact_Name_Saved = "Kontakt gespeichert";
	public static String Contact_Edit_Contact_Name_Not_Saved = "Kontakt nicht gespeichert";
	public static String Contact_Edit_Contact_Action = "Kontakt bearbeiten";

	//strings for editing vcard
	public static String Contact_Edit_VCard_Screen_Suffix = " (Visitenkarte bearbeiten)";
	public static String Contact_Edit_VCard_Screen_Title = "Visitenkarte bearbeiten";
	public static String Contact_Edit_VCard_Name_Saved = "Visitenkarte gespeichert";
	public static String Contact_Edit_VCard_Name_Not_Saved = "Visitenkarte nicht gespeichert";
	public static String Contact_Edit_VCard_Action = "Visitenkarte bearbeiten";

	// strings for delete contact
	public static String Contact_Delete_Contact_Name = "Kontakt gelöscht";
	/**
	 * Delete action in imperative form, next to the past-tense name "Kontakt gelöscht"; export
	 * follows the same pairing.
	 */
	public static String Contact_Delete_Contact_Action = "Kontakt löschen";

	// strings for export contact
	public static String Contact_Export_Contacts_Name = "Kontakte exportiert";
	public static String Contact_Export_Contacts_Action = "Kontakte exportieren";

	// strings for treasure hunt
	public static String TreasureHunt_Ble_Not_Supported_Label = "Kein BLE";
	/**
	 * Treasure hunt actions for initialising, loading, found and all found, with labels for no
	 * BLE, no articles, Bluetooth off and location off.
	 */
	public static String TreasureHunt_Initialize_Action = "Initialisieren";
	public static String TreasureHunt_Load_Action = "Laden";
	public static String TreasureHunt_NoArticles_Label = "Keine Artikel";
	public static String TreasureHunt_Bluetooth_Off_Label = "Bluetooth ausgeschaltet";
	public static String TreasureHunt_Location_Off_Label = "Standorterkennung ausgeschaltet";
	public static String TreasureHunt_Found_Action = "Gefunden";
	public static String TreasureHunt_AllFound_Action = "Alle gefunden";

	//strings for authoidc
	public static String AuthOidcAuthorizedLabel  = "Authentifiziert";
	public static String AuthOidcNotAuthorizedLabel = "Nicht authentifiziert";
	/**
	 * Ends in a space and reads as a prefix: followed by "Chat" it gives "Fehlende Autorisierung
	 * für Chat" (missing authorisation for Chat).
	 */
	public static String AuthOidcMissingAuthorizingLabel = "Fehlende Autorisierung für ";
	public static String AuthOidcLogInLabel = "Anmeldung";
	/**
	 * Login label and action share "Anmeldung"; the authorising action reads "Autorisierung".
	 */
	public static String AuthOidcLogInAction = "Anmeldung";
	public static String AuthOidcAuthorizingAction = "Autorisierung";

	//strings for servertime
	public static String SuccessfulLabel = "Erfolgreich";

	// general
	public static String AgainLabel = "Wiederholen";
}
