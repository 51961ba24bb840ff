/*
 * Carries one module's display settings read from an XML element. The constructor copies each
 * attribute whose name matches a field, one to one, so the parser must sit on that element's start
 * tag. Every value is kept as raw text, with no parsing, defaults or validation. Any attribute the
 * element lacks leaves its field null, so a caller reading any setting has to handle null.
 */
package buqu.radyalabs.buqucore.model.apiresponse;

import org.xmlpull.v1.XmlPullParser;

public class ModelModule {

    /**
     * The fields fall into groups by prefix: top bar, Frontstore, Bookstore, splash screen,
     * Bookshelf, Native, Reading and Thumbnail, followed by keys with no area prefix. The
     * constructor reads them in the same order.
     */
    public String Name;
    public String TopBar;
    public String TopBarFont;
    public String SubTopBar;
    public String SubTopBarFont;
    public String ScreenButton;
    public String ScreenButtonFont;
    /**
     * FrontstoreUse, like BookstoreUse and BookshelfUse, stays as text. Nothing here converts it
     * to a boolean.
     */
    public String FrontstoreUse;
    public String FrontstoreBackground;
    public String FrontstorePattern;
    public String FrontstoreGeneralText;
    public String FrontstoreGeneralLine;
    public String FrontstoreNormalPrice;
    public String FrontstoreDiscount;
    public String FrontstoreSellingPrice;
    /**
     * The Bookstore group repeats every Frontstore key and adds BookstoreAuthor, which has no
     * Frontstore counterpart.
     */
    public String BookstoreUse;
    public String BookstoreBackground;
    public String BookstorePattern;
    public String BookstoreGeneralText;
    public String BookstoreAuthor;
    public String BookstoreGeneralLine;
    public String BookstoreNormalPrice;
    public String BookstoreDiscount;
    public String BookstoreSellingPrice;
    public String SplashScreen;
    public String SplashScreenFont;
    /**
     * The Bookshelf group has only Use, Background and Pattern, with no text, line or price keys.
     */
    public String BookshelfUse;
    public String BookshelfBackground;
    public String BookshelfPattern;
    public String NativeBackground;
    public String NativeButton;
    public String NativeButtonFont;
    /**
     * NativeFont1 and NativeFont2 are separate attributes, each read on its own.
     */
    public String NativeFont1;
    public String NativeFont2;
    public String NativeHeaderBackground;
    public String NativeHeaderFont;
    /**
     * The Reading group has the same line, normal price, discount and selling price keys as the
     * store groups, but no Use, Background or Pattern entry.
     */
    public String ReadingGeneralLine;
    public String ReadingNormalPrice;
    public String ReadingDiscount;
    public String ReadingSellingPrice;
    public String ThumbnailNumberBackground;
    public String ThumbnailNumberFont;
    public String ThumbnailEmptyBackground;
    /**
     * The remaining keys have no area prefix and are read the same way as the rest.
     */
    public String FormBackground;
    public String PanelBackground;
    public String ButtonFont;
    public String HeaderFont;
    public String ContentFont;
    public String InputBackground;
    public String InputFont;

    /**
     * Attribute names must match the XML exactly, including case. A misspelled or renamed
     * attribute quietly yields null rather than raising an error.
     */
    public ModelModule(XmlPullParser parser) {
        Name = parser.getAttributeValue(null, "Name");
        TopBar = parser.getAttributeValue(null, "TopBar");
        TopBarFont = parser.getAttributeValue(null, "TopBarFont");
        SubTopBar = parser.getAttributeValue(null, "SubTopBar");
        SubTopBarFont = parser.getAttributeValue(null, "SubTopBarFont");
        ScreenButton = parser.getAttributeValue(null, "ScreenButton");
        ScreenButtonFont = parser.getAttributeValue(null, "ScreenButtonFont");
        FrontstoreUse = parser.getAttributeValue(null, "FrontstoreUse");
        FrontstoreBackground = parser.getAttributeValue(null, "FrontstoreBackground");
        FrontstorePattern = parser.getAttributeValue(null, "FrontstorePattern");
        FrontstoreGeneralText = parser.getAttributeValue(null, "FrontstoreGeneralText");
        FrontstoreGeneralLine = parser.getAttributeValue(null, "FrontstoreGeneralLine");
        FrontstoreNormalPrice = parser.getAttributeValue(null, "FrontstoreNormalPrice");
        FrontstoreDiscount = parser.getAttributeValue(null, "FrontstoreDiscount");
        FrontstoreSellingPrice = parser.getAttributeValue(null, "FrontstoreSellingPrice");
        BookstoreUse = parser.getAttributeValue(null, "BookstoreUse");
        BookstoreBackground = parser.getAttributeValue(null, "BookstoreBackground");
        BookstorePattern = parser.getAttributeValue(null, "BookstorePattern");
        BookstoreGeneralText = parser.getAttributeValue(null, "BookstoreGeneralText");
        BookstoreAuthor = parser.getAttributeValue(null, "BookstoreAuthor");
        BookstoreGeneralLine = parser.getAttributeValue(null, "BookstoreGeneralLine");
        BookstoreNormalPrice = parser.getAttributeValue(null, "BookstoreNormalPrice");
        BookstoreDiscount = parser.getAttributeValue(null, "BookstoreDiscount");
        BookstoreSellingPrice = parser.getAttributeValue(null, "BookstoreSellingPrice");
        SplashScreen = parser.getAttributeValue(null, "SplashScreen");
        SplashScreenFont = parser.getAttributeValue(null, "SplashScreenFont");
        BookshelfUse = parser.getAttributeValue(null, "BookshelfUse");
        BookshelfBackground = parser.getAttributeValue(null, "BookshelfBackground");
        BookshelfPattern = parser.getAttributeValue(null, "BookshelfPattern");
        NativeBackground = parser.getAttributeValue(null, "NativeBackground");
        NativeButton = parser.getAttributeValue(null, "NativeButton");
        NativeButtonFont = parser.getAttributeValue(null, "NativeButtonFont");
        NativeFont1 = parser.getAttributeValue(null, "NativeFont1");
        NativeFont2 = parser.getAttributeValue(null, "NativeFont2");
        NativeHeaderBackground = parser.getAttributeValue(null, "NativeHeaderBackground");
        NativeHeaderFont = parser.getAttributeValue(null, "NativeHeaderFont");
        ReadingGeneralLine = parser.getAttributeValue(null, "ReadingGeneralLine");
        ReadingNormalPrice = parser.getAttributeValue(null, "ReadingNormalPrice");
        ReadingDiscount = parser.getAttributeValue(null, "ReadingDiscount");
        ReadingSellingPrice = parser.getAttributeValue(null, "ReadingSellingPrice");
        ThumbnailNumberBackground = parser
                .getAttributeValue(null, "ThumbnailNumberBackground");
        ThumbnailNumberFont = parser.getAttributeValue(null, "ThumbnailNumberFont");
        ThumbnailEmptyBackground = parser.getAttributeValue(null, "ThumbnailEmptyBackground");
        FormBackground = parser.getAttributeValue(null, "FormBackground");
        PanelBackground = parser.getAttributeValue(null, "PanelBackground");
        ButtonFont = parser.getAttributeValue(null, "ButtonFont");
        HeaderFont = parser.getAttributeValue(null, "HeaderFont");
        ContentFont = parser.getAttributeValue(null, "ContentFont");
        InputBackground = parser.getAttributeValue(null, "InputBackground");
        InputFont = parser.getAttributeValue(null, "InputFont");
    }
}
