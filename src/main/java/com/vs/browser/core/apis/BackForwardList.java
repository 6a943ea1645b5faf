package com.vs.browser.core.apis;

/**
 * 前进后退历史
 */
public interface BackForwardList {
}
