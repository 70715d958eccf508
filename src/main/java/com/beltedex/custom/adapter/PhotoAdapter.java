/*
 * Grid adapter for Photo items: it passes the custom_photoke_item layout and its four Photo_ view
 * ids to CatalogGridAdapter and maps picture URL, style name, money and category name onto the
 * cell.
 */
package com.beltedex.custom.adapter;

import android.content.Context;

import com.beltedex.custom.R;
import com.beltedex.custom.entity.Photo;

import java.util.ArrayList;

/**
 * 相册模板网格
 */
public class PhotoAdapter extends CatalogGridAdapter<Photo> {

	public PhotoAdapter(Context context, ArrayList<Photo> data) {
		// The layout must hold these ids on a SmartImageView and three TextViews, matching the
		// casts in the base class.
		super(context, data, R.layout.custom_photoke_item, R.id.Photo_ItemImage, R.id.Photo_ItemText,
				R.id.Photo_Itemmoney, R.id.Photo_Itemcategory);
	}

	@Override
	protected String getImageUrl(Photo item) { return item.getPictureUrl(); }

	@Override
	protected String getTitle(Photo item) { return item.getStylename(); }

	@Override
	protected String getMoney(Photo item) { return item.getMoney(); }

	@Override
	protected String getCategory(Photo item) { return item.getCategory_name(); }
}
