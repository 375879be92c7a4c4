/*
 * Reads theme data out of an installed theme package, or out of this app's own package, through
 * PackageManager. Scaling factors, icon mappings and feature resource names come from compiled XML
 * resources walked with XmlResourceParser. Details JSON, preview and thumbnail images, and the
 * enabled-feature list come from the package's assets. Names are resolved through getResourceId,
 * which sends lookups for this app's own package to launcher package names. Caught failures are
 * logged and turned into a default: an empty collection, a freshly constructed model object, null
 * or false.
 */
package com.rallenex.themestore.core.themes;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.rallenex.common.CustomLog;
import com.rallenex.themestore.model.theme.ThemeDetailItem;
import com.rallenex.themestore.model.theme.core.ThemeConfig;
import com.rallenex.themestore.model.theme.core.ThemeFeatureResMapping;
import com.rallenex.themestore.service.model.ThemeDetailContent;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Holds no state besides the Context, so calls can come in any order. The lookup methods fetch the
 * target package's Resources again on each call, and nothing is cached between calls.
 */
class ThemeParser {

    private static final String TAG = "ThemeParser";
    /**
     * Resource type names in the form Resources.getIdentifier expects; they also pick the branch
     * in getResourceFromPackage, and XML and JSON double as asset file extensions.
     */
    private static final String DRAWABLE = "drawable";
    private static final String STRING = "string";
    private static final String XML = "xml";
    private static final String LAYOUT = "layout";
    private static final String JSON = "json";

    /**
     * Tag names matched case-sensitively by the switch in getFeaturesResMapping; their attributes
     * below are read through getAttributeValue, which ignores case.
     */
    private static final String TAG_ICON_CONTAINER = "AppIconContainer";
    private static final String TAG_WALLPAPER = "Wallpaper";
    private static final String TAG_FOLDER = "Folder";

    private static final String ATTR_IMG = "img";
    private static final String ATTR_FOLDER_CONTAINER = "folder_container";
    private static final String ATTR_FOLDER_OPEN_CONTAINER = "folder_open_container";

    /**
     * Previews are asset files named theme_preview_1.jpg up to theme_preview_3.jpg, opened in that
     * order.
     */
    private static final int NO_OF_PREVIEW = 3;
    private static final String THEME_PREVIEW_PREFIX = "theme_preview_";
    private static final String THEME_PREVIEW_SUFFIX = ".jpg";
    /**
     * The PNG thumbnail is tried first and the JPG only when the PNG attempt fails.
     */
    private static final String THEME_THUMBNAIL_PNG = "theme_thumbnail.png";
    private static final String THEME_THUMBNAIL_JPG = "theme_thumbnail.jpg";

    /**
     * misc_res_map is resolved as an XML resource, while theme_feature_list is opened as the asset
     * file theme_feature_list.xml.
     */
    private static final String FEATURES_RES_MAPPING_FILE = "misc_res_map";
    private static final String FEATURES_LIST_FILE = "theme_feature_list";

    private static final String ATTR_ENABLED = "enabled";

    // Theme Config xml info
    private static final String TAG_SCALING = "Scaling";
    /**
     * Compared case-insensitively against attributes of the Scaling tag in getConfig.
     */
    private static final String ATTR_ICON_SCALING = "icon_factor";
    private static final String ATTR_ICON_CONTAINER_SCALING = "icon_container_factor";
    private static final String ATTR_FOLDER_SCALING = "folder_factor";

    // Theme Icons xml info
    private static final String TAG_ICON = "icon";
    /**
     * Compared case-sensitively in getIcons. ICONS_FILE is also the resource whose presence
     * isDefaultThemeAvailable checks, and INFO_FILE becomes the asset theme_info.json.
     */
    private static final String ATTR_COMPONENT = "st_compname";
    private static final String ATTR_RESNAME = "st_resname";
    private static final String ICONS_FILE = "apps_res_map";
    private static final String CONFIG_FILE = "theme_config";
    private static final String INFO_FILE = "theme_info";

    private static final String XML_ENCODING = "utf-8";

    /**
     * Supplies the PackageManager for most lookups, and its package name decides when
     * getResourceId redirects to launcher package names.
     */
    private final Context mContext;

    public ThemeParser(Context context) {
        mContext = context;
    }

    /**
     * Scans the attributes linearly and returns the value of the first one whose name matches
     * regardless of case, or null when none matches.
     */
    private String getAttributeValue(XmlPullParser parser, String attribute) {
        String value = null;
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if (attribute.equalsIgnoreCase(parser.getAttributeName(i))) {
                value = parser.getAttributeValue(i);
                break;
            }
        }
        return value;
    }

    /**
     * T is inferred from the caller's assignment, and the cast is unchecked, so T must match
     * resType; getDrawableFromPackage passes DRAWABLE and expects a Drawable. A resType outside
     * the four cases, an unknown name or a missing package all give null.
     */
    private <T> T getResourceFromPackage(Context ctx, String packageName, String resName, String resType) {
        PackageManager packageManager = ctx.getPackageManager();
        T res = null;
        try {
            Resources resources = packageManager.getResourcesForApplication(packageName);
            int resId = getResourceId(resources, resName, resType, packageName);
            // getIdentifier reports a missing name as 0, so this guard turns that case into a null
            // result instead of a failed lookup.
            if (resId > 0) {
                switch (resType) {
                    case DRAWABLE:
                        res = (T) resources.getDrawable(resId, null);
                        break;
                    case STRING:
                        res = (T) resources.getString(resId);
                        break;
                    case XML:
                        res = (T) resources.getXml(resId);
                        break;
                    case LAYOUT:
                        res = (T) resources.getLayout(resId);
                        break;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            CustomLog.exceptionLog("SteroidException: "+e.getClass().getName(), e);
        }
        return res;
    }

    private int getResourceId(Resources resources, String resName, String resType,
                              String packageName) {
        // For the own package, look the resource up under the launcher package names.
        int resId;
        // The package name check ignores case. Lookups try com.android.launcher3 first, then
        // com.steroid.launcher, and return 0 when neither has the name.
        if (packageName.equalsIgnoreCase(mContext.getPackageName())) {
            resId = resources.getIdentifier(resName, resType, "com.android.launcher3");
            if (resId == 0)
                resId = resources.getIdentifier(resName, resType, "com.steroid.launcher");
        } else {
            resId = resources.getIdentifier(resName, resType, packageName);
        }
        return resId;
    }

    /**
     * Sizes the buffer from available() and fills it with a single read, then decodes the bytes
     * with the platform default charset. A null stream or an IOException leaves the result as an
     * empty string.
     */
    private String loadJsonStringFromInputStream(InputStream open) {
        String jsonStr = "";
        if (open != null) {
            // Read the textual content
            try {
                byte[] contentBuffer = new byte[open.available()];
                open.read(contentBuffer);
                open.close();
                jsonStr = new String(contentBuffer);
            } catch (IOException e) {
                CustomLog.exceptionLog("SteroidException: "+e.getClass().getName(), e);
            }
        }
        return jsonStr;
    }

    /**
     * Uses the PackageManager of ctx rather than mContext, though getResourceId still compares
     * packageName against mContext's own package name.
     */
    final Drawable getDrawableFromPackage(Context ctx, String packageName,
                                          String resName) {
        return getResourceFromPackage(ctx, packageName, resName, DRAWABLE);
    }

    /**
     * Starts from the defaults of a new ThemeConfig and overrides only the factors found on
     * Scaling tags.
     */
    ThemeConfig getConfig(String packageName) {
        ThemeConfig config = new ThemeConfig();
        PackageManager packageManager = mContext.getPackageManager();
        try {
            Resources resources = packageManager
                    .getResourcesForApplication(packageName);
            // If the config xml is absent the id is 0 and getXml throws
            // Resources.NotFoundException, which is caught below, so the defaults are returned.
            XmlResourceParser parser = resources.getXml(getResourceId(resources, CONFIG_FILE, XML,
                            packageName));
            if (parser != null) {
                int eventType = parser.getEventType();
                // Walks every parser event to the end of the document. If several Scaling tags
                // exist, later values overwrite earlier ones; for example, <Scaling
                // icon_factor="0.8"/> sets icon scaling to 0.8f and leaves the other two factors
                // at their defaults.
                while (eventType != XmlResourceParser.END_DOCUMENT) {
                    if (eventType == XmlResourceParser.START_TAG) {
                        String tagName = parser.getName();
                        if (TAG_SCALING.equals(tagName)) {
                            for (int i = 0; i < parser.getAttributeCount(); i++) {
                                if (ATTR_ICON_SCALING.equalsIgnoreCase(parser.getAttributeName(i))) {
                                    if (parser.getAttributeValue(i) != null)
                                        config.setIconScaling(Float.parseFloat(parser.getAttributeValue(i)));
                                } else if (ATTR_ICON_CONTAINER_SCALING.equalsIgnoreCase(parser
                                                .getAttributeName(i))) {
                                    if (parser.getAttributeValue(i) != null)
                                        config.setIconContainerScaling(Float.parseFloat(parser.getAttributeValue(i)));
                                } else if (ATTR_FOLDER_SCALING.equalsIgnoreCase(parser.getAttributeName(i))) {
                                    if (parser.getAttributeValue(i) != null)
                                        config.setFolderScaling(Float.parseFloat(parser.getAttributeValue(i)));
                                }
                            }
                        }
                    }
                    eventType = parser.next();
                }
            }
        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException
                | XmlPullParserException | IOException e) {
            CustomLog.exceptionLog("SteroidException: "+e.getClass().getName(), e);
        }
        return config;
    }

    /**
     * Reads the theme_info.json asset, maps it with Gson onto ThemeDetailItem and returns its
     * detail content. A missing package, a missing or unreadable asset, malformed JSON or a null
     * result at either level all end in null.
     */
    final ThemeDetailContent getThemeDetails(String packageName) {
        PackageManager packageManager = mContext.getPackageManager();

        String themeJson = null;
        try {
            Resources resources = packageManager.getResourcesForApplication(packageName);
            AssetManager assetManager = resources.getAssets();
            InputStream open = assetManager.open(INFO_FILE + "." + JSON);
            themeJson = loadJsonStringFromInputStream(open);

            // The anonymous TypeToken subclass captures the target type for Gson; for this
            // non-generic class it resolves to ThemeDetailItem itself.
            Type type = new TypeToken<ThemeDetailItem>() {
            }.getType();
            ThemeDetailItem responseItem = new Gson().fromJson(themeJson, type);
            if (responseItem != null) {
                ThemeDetailContent themeDetail = responseItem.getThemeDetailContent();
                if (themeDetail != null) {
                    return themeDetail;
                }
            }
        } catch (PackageManager.NameNotFoundException | IOException | JsonSyntaxException e) {
            CustomLog.exceptionLog("SteroidException: "+e.getClass().getName(), e);
        }
        return null;
    }

    /**
     * The first preview file that cannot be opened throws and ends the loop, so the list keeps
     * only the previews before the gap. For example, with files 1 and 2 present and 3 absent, two
     * entries come back. createFromStream gives null for data it cannot decode, so entries may be
     * null.
     */
    List<Drawable> getThemePreviewList(String packageName) {
        PackageManager packageManager = mContext.getPackageManager();
        List<Drawable> previewList = new ArrayList<>();
        try {
            Resources resources = packageManager.getResourcesForApplication(packageName);
            AssetManager assetManager = resources.getAssets();
            for (int i = 1; i <= NO_OF_PREVIEW; i++) {
                InputStream is = assetManager.open(THEME_PREVIEW_PREFIX + i + THEME_PREVIEW_SUFFIX);
                previewList.add(Drawable.createFromStream(is, null));
            }
        } catch (PackageManager.NameNotFoundException | IOException e) {
            CustomLog.exceptionLog("SteroidException: "+e.getClass().getName(), e);
        }
        return previewList;
    }

    /**
     * Builds a map from component to icon resource name out of the <icon> entries in apps_res_map.
     * The map is empty when the package is not found or the XML cannot be parsed.
     */
    final Map<ComponentName, String> getIcons(String packageName) {
        Map<ComponentName, String> iconMap = new HashMap<>();
        PackageManager packageManager = mContext.getPackageManager();
        try {
            Resources resources = packageManager.getResourcesForApplication(packageName);
            XmlResourceParser parser = resources.getXml(getResourceId(resources, ICONS_FILE, XML,
                            packageName));
            if (parser != null) {
                int eventType = parser.getEventType();
                while (eventType != XmlResourceParser.END_DOCUMENT) {
                    if (eventType == XmlResourceParser.START_TAG) {
                        String tagName = parser.getName();
                        if (TAG_ICON.equals(tagName)) {
                            String compName = null;
                            String resName = null;
                            for (int i = 0; i < parser.getAttributeCount(); i++) {
                                if (ATTR_COMPONENT.equals(parser.getAttributeName(i))) {
                                    compName = parser.getAttributeValue(i);
                                } else if (ATTR_RESNAME.equals(parser.getAttributeName(i))) {
                                    resName = parser.getAttributeValue(i);
                                }
                            }
                            // Only entries carrying both attributes are kept. unflattenFromString
                            // needs the "package/class" form and returns null otherwise, so such
                            // entries are skipped. A component that appears twice keeps the later
                            // resource name.
                            if (compName != null && resName != null) {
                                ComponentName cn = ComponentName.unflattenFromString(compName);
                                if (cn != null) iconMap.put(cn, resName);
                            }
                        }
                    }
                    eventType = parser.next();
                }
            }
        } catch (PackageManager.NameNotFoundException | IOException | XmlPullParserException e) {
            CustomLog.exceptionLog("SteroidException: "+e.getClass().getName(), e);
        }
        return iconMap;
    }

    Drawable getThemeWallpaper(String packageName, String resName) {
        PackageManager packageManager = mContext.getPackageManager();
        Drawable wallpaper = null;
        try {
            Resources resources = packageManager.getResourcesForApplication(packageName);
            // An unknown resource name gives id 0, and getDrawable then throws
            // Resources.NotFoundException, which this catch handles by returning null.
            wallpaper = resources.getDrawable(
                    getResourceId(resources, resName, DRAWABLE, packageName), null);
        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
            CustomLog.exceptionLog("SteroidException: "+e.getClass().getName(), e);
        }
        return wallpaper;
    }

    /**
     * Any failure of the PNG attempt, including a missing package, leads to the JPG attempt. In
     * the missing-package case the second lookup fails the same way, both errors are logged and
     * null is returned.
     */
    Drawable getThemeThumbnail(String packageName) {
        PackageManager packageManager = mContext.getPackageManager();
        Drawable thumbnail = null;
        try {
            Resources resources = packageManager.getResourcesForApplication(packageName);
            AssetManager assetManager = resources.getAssets();
            InputStream is = assetManager.open(THEME_THUMBNAIL_PNG);
            thumbnail = Drawable.createFromStream(is, null);
        } catch (PackageManager.NameNotFoundException | IOException e) {
            CustomLog.exceptionLog("SteroidException: "+e.getClass().getName(), e);
            try {
                Resources resources = packageManager.getResourcesForApplication(packageName);
                AssetManager assetManager = resources.getAssets();
                InputStream is = assetManager.open(THEME_THUMBNAIL_JPG);
                thumbnail = Drawable.createFromStream(is, null);
            } catch (PackageManager.NameNotFoundException | IOException ex) {
                CustomLog.exceptionLog("SteroidException: "+ex.getClass().getName(), ex);
            }
        }
        return thumbnail;
    }

    /**
     * Unknown tags are ignored. A known tag without the expected attribute still calls its setter,
     * with null, so a later tag overwrites an earlier value. For example, <Folder
     * folder_container="a"/> sets the folder container to "a" and the open container to null.
     */
    ThemeFeatureResMapping getFeaturesResMapping(String packageName) {
        PackageManager packageManager = mContext.getPackageManager();

        ThemeFeatureResMapping featureResMapping = new ThemeFeatureResMapping();
        try {
            Resources resources = packageManager
                    .getResourcesForApplication(packageName);
            XmlResourceParser parser = resources.getXml(getResourceId(resources, FEATURES_RES_MAPPING_FILE, XML,
                            packageName));
            if (parser != null) {
                int eventType = parser.getEventType();
                while (eventType != XmlResourceParser.END_DOCUMENT) {
                    if (eventType == XmlResourceParser.START_TAG) {
                        String tagName = parser.getName();
                        switch (tagName) {
                            case TAG_ICON_CONTAINER:
                                String iconContainer = getAttributeValue(parser, ATTR_IMG);
                                featureResMapping.setIconContainer(iconContainer);
                                break;
                            case TAG_WALLPAPER:
                                String wallpaper = getAttributeValue(parser, ATTR_IMG);
                                featureResMapping.setWallpaper(wallpaper);
                                break;
                            case TAG_FOLDER:
                                String folderContainer = getAttributeValue(parser, ATTR_FOLDER_CONTAINER);
                                featureResMapping.setFolderContainer(folderContainer);
                                String folderOpenContainer = getAttributeValue(parser,
                                        ATTR_FOLDER_OPEN_CONTAINER);
                                featureResMapping.setFolderOpenContainer(folderOpenContainer);
                                break;
                        }
                    }
                    eventType = parser.next();
                }
            }
        } catch (PackageManager.NameNotFoundException | XmlPullParserException | IOException e) {
            CustomLog.exceptionLog("SteroidException: "+e.getClass().getName(), e);
        }
        return featureResMapping;
    }

    /**
     * Parses the asset theme_feature_list.xml with a new namespace-aware pull parser. Every start
     * tag whose enabled attribute reads as true is mapped through SupportedFeature.fromName, and
     * features come out in document order.
     */
    @SuppressWarnings("ConstantConditions")
    List<SupportedFeature> getFeatureList(String packageName) {
        PackageManager packageManager = mContext.getPackageManager();

        List<SupportedFeature> features = new ArrayList<>();

        InputStream featureStream = null;
        try {
            Resources resources = packageManager.getResourcesForApplication(packageName);
            AssetManager assets = resources.getAssets();
            featureStream = assets.open(FEATURES_LIST_FILE + "." + XML);

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespace processing on, getName and getAttributeName return local names
            // without prefixes, and those local names are what the loop compares.
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(featureStream, XML_ENCODING);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        String attributeName = parser.getAttributeName(i);
                        if (ATTR_ENABLED.equals(attributeName)) {
                            // parseBoolean accepts "true" in any letter case, and every other
                            // value, including null, counts as false.
                            boolean isEnabled = Boolean
                                    .parseBoolean(parser.getAttributeValue(i));
                            if (isEnabled) {
                                String tagName = parser.getName();
                                SupportedFeature feature = SupportedFeature.fromName(tagName);
                                // Names that fromName maps to null are dropped. A tag that appears
                                // twice with enabled="true" adds its feature twice.
                                if (feature != null) features.add(feature);
                            }
                        }
                    }
                }
                eventType = parser.next();
            }
        } catch (PackageManager.NameNotFoundException | XmlPullParserException | IOException e) {
            CustomLog.exceptionLog("SteroidException: "+e.getClass().getName(), e);
        } finally {
            if (featureStream != null) {
                try {
                    featureStream.close();
                } catch (IOException e) {
                    CustomLog.exceptionLog("SteroidException: "+e.getClass().getName(), e);
                }
            }
        }
        CustomLog.i(TAG, "getFeatureList featureList=" + features);
        return features;
    }

    /**
     * Reports whether this app's own package carries apps_res_map, looked up under the launcher
     * package names by getResourceId. Any exception thrown during the check gives false.
     */
    boolean isDefaultThemeAvailable() {
        try {
            String packageName = mContext.getPackageName();
            PackageManager packageManager = mContext.getPackageManager();
            Resources resources = packageManager.getResourcesForApplication(packageName);
            int resId = getResourceId(resources, ICONS_FILE, XML, packageName);
            // A zero id means neither launcher package name has the resource, so the method falls
            // through to false without calling getXml.
            if (resId > 0) {
                XmlResourceParser parser = resources.getXml(resId);
                return parser != null;
            }
        } catch (Exception ignore) {
        }
        return false;
    }
}
