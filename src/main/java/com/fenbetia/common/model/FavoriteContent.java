package com.fenbetia.common.model;

/**
 * A cloud favourite row. PlayListFragment only keeps an (always empty) list of these.
 */
public class FavoriteContent {
}
