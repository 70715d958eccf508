/*
 * Grid adapter for Cup items: it passes the custom_cupke_item layout and its four cup_ view ids to
 * CatalogGridAdapter and maps picture URL, style name, money and category name onto the cell.
 */
package com.beltedex.custom.adapter;

import android.content.Context;

import com.beltedex.custom.R;
import com.beltedex.custom.entity.Cup;

import java.util.ArrayList;

/**
 * 水杯模板网格
 */
public class CupAdapter extends CatalogGridAdapter<Cup> {

	public CupAdapter(Context context, ArrayList<Cup> data) {
		// The layout must hold these ids on a SmartImageView and three TextViews, matching the
		// casts in the base class.
		super(context, data, R.layout.custom_cupke_item, R.id.cup_ItemImage, R.id.cup_ItemText,
				R.id.cup_Itemmoney, R.id.cup_Itemcategory);
	}

	@Override
	protected String getImageUrl(Cup item) { return item.getPictureUrl(); }

	@Override
	protected String getTitle(Cup item) { return item.getStylename(); }

	@Override
	protected String getMoney(Cup item) { return item.getMoney(); }

	@Override
	protected String getCategory(Cup item) { return item.getCategory_name(); }
}
