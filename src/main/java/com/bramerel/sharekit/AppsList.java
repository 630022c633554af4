package com.bramerel.sharekit;

/**
 * One entry of CrossPromotionList's app lists.
 */
public class AppsList {
}
