/*
 * Declares the browser's user-interface preferences as getter and setter pairs, covering toolbar
 * and bottom bar behaviour, night mode, theme, search engine, translation language and what to
 * clear on exit. It also has clearAll to reset them and checkVersion to record install state.
 * UiSettingsImpl in the same package backs it with shared preferences.
 */
package com.vs.browser.dataprovider.settings;

public interface UiSettings {
	
	public int getBottombarMode();
	public void setBottombarMode(int bottombarMode);
	public String getSearchEngine();
	public void setSearchEngine(String searchEngine);
	public boolean isAutoHideToolbar();
	public void setAutoHideToolbar(boolean autoHideToolbar);
	public boolean isNightMode();
	public void setNightMode(boolean nightMode);
	public boolean isFullscreen();
	public void setFullscreen(boolean fullscreen);
	public boolean isClearHistoryOnExit();
	public void setClearHistoryOnExit(boolean clearOnExit);
	public void setClearDataSelects(Integer[] selects);
	public Integer[] getClearDataSelects();
	public boolean isBottombarVisible();
	/**
	 * Whether the status bar takes the theme colour on web pages too, not only on native pages.
	 */
	boolean isUseThemeColor();

	public boolean isCardMostVisit();
	public void setCardMostVisit(boolean visible);
	void setHomePageLogo(boolean homePageLogo);
	/**
	 * In UiSettingsImpl this reflects only the state set by the latest checkVersion call.
	 */
	public boolean isFreshInstall();

	public boolean isSlideBack();
	int getRotation();
	boolean isHomePageLogo();
	void setRotation(int rotation);
	void setSlideBack(boolean slideBack);
	String getTransLanguage();
	void setTransLanguage(String targetLanguageCode);
	void clearAll();
	boolean isRestoreTabOnStart();
	void setRestoreTabOnStart(boolean restoreTabOnStart);
	String getTheme();
	public void setTheme(String theme);
	void checkVersion();
}
