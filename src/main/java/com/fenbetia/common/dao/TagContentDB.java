package com.fenbetia.common.dao;

/**
 * The same banner/tag bean as model.TagContentDB (same JSON names): ZcHttpServicer writes the
 * model one to JSON and the home pages read it back as this one.
 */
public class TagContentDB extends com.fenbetia.common.model.TagContentDB {
}
