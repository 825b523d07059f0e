/*
 * Builds the product content Uri and two indexes, splits the comma-separated image field into a
 * list, and passes item-list checks and marks to ProductInfoRequests by product id.
 */
package me.welretor.db.tables;

import android.content.Context;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

import me.welretor.db.provider.BaseTable;
import me.welretor.ui.itemlists.ProductInfoRequests;

public class ProductSchema {

	public static final Uri contentUri = BaseTable.contentUri.buildUpon().appendPath("product").build();

	
	public static com.e.a.b.k[] indexes() {
		return new com.e.a.b.k[]{ProductTable.table.a("product_id_indx", ProductTable.productId),
							ProductTable.table.a("product_exhibitor_id_indx", ProductTable.exhibitorId)};
	}


	public static List<String> getImageList(ProductTable pt) {
		String imageCsv = pt.getImageCsv();
		
		// defaultString turns a null imageCSV into an empty string, which yields an empty list.
		// split drops empty tokens, so "a.jpg,,b.jpg," gives two entries, and spaces are kept. The
		// returned list has a fixed size.
		return Arrays.asList(org.apache.commons.lang3.StringUtils.split(org.apache.commons.lang3.StringUtils.defaultString(imageCsv), ","));
	}


	public static boolean isInItemList(ProductTable product, Context _context) {
		return ProductInfoRequests.isProductInfoRequested(_context, product.getProductId());
	}


	public static void updateItemList(ProductTable product, Context _context) {
		ProductInfoRequests.markProductInfoRequested(_context, product.getProductId());
		
	}
}
