package com.vs.browser.dataprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vs.browser.dataprovider.searchengine.SearchEngineManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchEngineProviderImplTest {

    @Test
    public void typedWordsGoToTheChosenEngineElseTheDefault() {
        AppDataProvider provider = AppStart.start();
        SearchEngineManager engines = provider.getSearchEngineManager();
        provider.getSettings().setSearchEngine("Baidu");
        String chosen = provider.getSettings().getSearchEngine();
        String template = engines.findEngine(chosen).getSearchUri();
        assertTrue(template.contains("baidu.com"));
        assertEquals(template.replace("{searchTerms}", "red apples"), engines.buildSearchUrl(chosen, "red apples"));

        assertEquals("https://findwell.example/search?q=kiwi", engines.buildSearchUrl("NoSuchEngine", "kiwi"));
        assertTrue(engines.getEngines().size() > 1);
    }
}
