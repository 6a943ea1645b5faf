/*
 * Checks that SearchEngineManager builds a search URL from the engine named in settings by
 * percent-encoding the typed words into its template, and that an unknown engine name falls back
 * to a default template.
 */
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
        // The setting is read back so the test uses the name as settings store it.
        provider.getSettings().setSearchEngine("Baidu");
        String chosen = provider.getSettings().getSearchEngine();
        String template = engines.findEngine(chosen).getSearchUri();
        assertTrue(template.contains("baidu.com"));
        // Encoded, so the engine reads the words as typed.
        assertEquals(template.replace("{searchTerms}", "salt%20%26%20pepper%20%232"),
                engines.buildSearchUrl(chosen, "salt & pepper #2"));

        // An unknown name gives the default template; "+" is encoded as %2B and the space as %20,
        // not as "+".
        assertEquals("https://findwell.example/search?q=c%2B%2B%20tips", engines.buildSearchUrl("NoSuchEngine", "c++ tips"));
        assertTrue(engines.getEngines().size() > 1);
    }
}
