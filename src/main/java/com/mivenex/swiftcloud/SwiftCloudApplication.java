/*
 * Keeps the one process-wide object that screens and helpers reach through getInstance(). It is
 * stored in the static instance when the application is created, and in the same step it reads the
 * service URL and sets up the image loader. The rest is shared state, read and written through
 * plain getters and setters, plus objects built once and handed out by reference, such as the
 * badge counter and its listener list. getUserId reads the stored account on each call rather than
 * caching it.
 */
package com.mivenex.swiftcloud;

import android.app.Application;

import com.mivenex.countryfare.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

import unnamed.AccountProvider;
import unnamed.BadgeCounter;
import unnamed.CountListener;
import unnamed.LabelConfig;
import unnamed.MessageListener;
import unnamed.SearchResult;
import unnamed.Session;
import unnamed.Settings;
import unnamed.UserSettings;

/**
 * Holds the state the screens share: the service URL, the user's settings and colours, the basket
 * count, the badge counter and the last product search result.
 */
public class SwiftCloudApplication extends Application {

	/**
	 * Set only in onCreate, so getInstance() returns null in code that runs before the application
	 * is created; ApiRequest.post and BadgeCounter.setCount reach the app through it.
	 */
	public static SwiftCloudApplication instance;

	/** Where ApiRequest posts; the setting R.string.service_url. */
	public String serviceUrl;
	public Settings settings = new Settings();
	/**
	 * Public, so any code can reassign these; the getters return whatever was last assigned.
	 */
	public String headerColor = "#2E7D32";
	public String themeColor = "#35B44B";
	public String basketCountColor = "#E53935";
	public String themeCode = "G";

	private String basketCount;
	private boolean basketUpdated;
	private boolean navigationFlag;
	private Object currentOrder;
	private MessageListener updateListener;
	private final BadgeCounter badgeCounter = new BadgeCounter();
	/**
	 * getDialogListeners hands out this same list, so callers add and remove listeners on it
	 * directly; BadgeCounter.setCount calls each one in list order.
	 */
	private final ArrayList<CountListener> dialogListeners = new ArrayList<CountListener>();
	private SearchResult searchResult;
	private final Session session = new Session();
	private final LabelConfig labelConfig = new LabelConfig();
	private final UserSettings userSettings = new UserSettings();
	private DisplayImageOptions imageDisplayOptions;
	private final ImageLoadingListener imageLoadingListener = new SimpleImageLoadingListener();

	public static SwiftCloudApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		serviceUrl = getString(R.string.service_url);
		// Universal Image Loader has to be initialised before its first use, so this runs once in
		// the application's onCreate, ahead of any screen.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// Images shown with these options are kept in the loader's in-memory cache.
		imageDisplayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).build();
	}

	/** The signed-in user's id, kept by AccountProvider under "userId" (null when nobody is signed in). */
	public String getUserId() {
		// A new AccountProvider on each call reads SharedPreferences afresh, so an id saved or
		// cleared under "userId" shows on the next call.
		return new AccountProvider(this).getValue("userId");
	}

	public String getHeaderColor() {
		return headerColor;
	}

	public String getThemeColor() {
		return themeColor;
	}

	public int getHeaderButtonSize() {
		// Converted from the dimension resource to whole pixels for the current screen density.
		return getResources().getDimensionPixelSize(R.dimen.header_button_size);
	}

	public int getBarHeight() {
		return getResources().getDimensionPixelSize(R.dimen.bar_height);
	}

	public String getBasketCount() {
		return basketCount;
	}

	public void setBasketCount(String basketCount) {
		this.basketCount = basketCount;
	}

	public void setBasketUpdated(boolean basketUpdated) {
		this.basketUpdated = basketUpdated;
	}

	public void setNavigationFlag(boolean navigationFlag) {
		this.navigationFlag = navigationFlag;
	}

	public void setCurrentOrder(Object currentOrder) {
		this.currentOrder = currentOrder;
	}

	public void setUpdateListener(MessageListener updateListener) {
		this.updateListener = updateListener;
	}

	public BadgeCounter getBadgeCounter() {
		return badgeCounter;
	}

	public ArrayList<CountListener> getDialogListeners() {
		return dialogListeners;
	}

	public SearchResult getSearchResult() {
		return searchResult;
	}

	public void setSearchResult(SearchResult searchResult) {
		this.searchResult = searchResult;
	}

	public Session getSession() {
		return session;
	}

	public LabelConfig getLabelConfig() {
		return labelConfig;
	}

	public UserSettings getUserSettings() {
		return userSettings;
	}

	public DisplayImageOptions getImageDisplayOptions() {
		return imageDisplayOptions;
	}

	public ImageLoadingListener getImageLoadingListener() {
		return imageLoadingListener;
	}
}
