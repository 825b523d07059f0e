/*
 * Caches products for one item id and reads them back through the injected AppDatabase. The
 * constructor's itemId scopes getProducts, createLoader and the rows syncAll writes, while the
 * other two loaders filter by exhibitor id or product id. syncAll walks the models, handling
 * disabled products by product id and writing the rest. It notifies the product uri once the
 * database work ends.
 */
package me.welretor.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import com.e.a.a.c_2;
import com.e.a.b.p;
import com.e.a.c.a_2;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.db.AppDatabase;
import me.welretor.db.tables.ProductTable;
import me.welretor.model.BaseModel;
import me.welretor.model.Product;
import me.welretor.util.Logger;

import org.apache.commons.lang3.StringUtils;

public class ProductDao extends BaseDao{
    
	@Inject AppDatabase database;
	String itemId;
	
	/**
	 * Injection runs before itemId is set, so database is ready when the constructor returns. A
	 * blank itemId makes syncAll skip every enabled product.
	 */
	public ProductDao(String itemId ){
		WelreTorApplication d=WelreTorApplication.getInstance();
		d.getConfiguration().inject(this);
		this.itemId = itemId;
	}
	
	public List<ProductTable> getProducts(){
		c_2<ProductTable> productCursor = null;
		List<ProductTable> products = new ArrayList<ProductTable>();
		try {
			productCursor = database.a(ProductTable.class, buildItemQuery());
			
			// The loop copies each row into a ProductTable until the cursor passes the last row.
			// An SQLiteException is logged and the products read so far are returned; the cursor
			// is closed in every case.
			productCursor.moveToFirst();
			while (!productCursor.isAfterLast()) {
				products.add(new ProductTable(productCursor));
				productCursor.moveToNext();
			}
			
		} catch (SQLiteException e) {
			Logger.error("Problems with getProductByItemId",e);
		} finally {
			if (productCursor != null) {
				productCursor.close();
			}
		}

		return products;
    }
    
    public a_2<ProductTable> createLoaderByItemId(String exhibitorId, Context context) {
        return new a_2<ProductTable>(context, database, ProductTable.class, buildItemIdQuery(exhibitorId));
    }
    
	public a_2<ProductTable> createLoader(Context context){
		return new a_2<ProductTable>(context, database, ProductTable.class, buildItemQuery());
	}
    
    public a_2<ProductTable> createLoaderById(String productId, Context context){
    	return new a_2<ProductTable>(context, database, ProductTable.class, buildIdQuery(productId));
    }

	@Override
	public void syncAll(Context context, List<? extends BaseModel> models,
			Object... arguments) throws Exception {
		database.k();
		try {
            for (Product product : (List<Product>)models) {
            	
            	ProductTable productTable = new ProductTable();
            		// Disabled products are passed to the database by product id only and are
            		// never written. Enabled ones are written only when the dao has a non-blank
            		// itemId, which they are tagged with.
            		if(product.isDisabled()) {
	            		database.a(ProductTable.class, ProductTable.productId.a(product.getProductId()));
	            	} else if (StringUtils.isNotBlank(itemId) ) {
	                    
	            		productTable.setProductId(product.getProductId()).setName(product.getName())
	            			.setDescription(product.getDescription()).setExhibitorId(product.getExhibitorId())
	            			.setItemId(itemId).setDescription(productTable.getDescription());
	            		
	            		// Images are stored as one comma-joined string; for example, the list
	            		// [a.jpg, b.jpg] becomes a.jpg,b.jpg.
	            		String imageCsv = StringUtils.join(product.getImages(), ",");            		
	            		productTable.setImageCsv(imageCsv);
	            		
	            		// A false result ends the loop and leaves later products unwritten. The
	            		// call after the loop and the one in finally still run.
	            		if(!database.a(productTable)){
	            			break;
	            		}
	            	}
            	} 
        	database.l();
		}
		 finally{
        	 database.n();
  		}
		// The notification comes after the finally block, so an exception from the loop skips it.
		context.getContentResolver().notifyChange(ProductTable.contentUri, null);
	}
	
	private p buildItemIdQuery(String exhibitorId) {
		
		return p.b().a(ProductTable.table)
        .a(ProductTable.exhibitorId.a(exhibitorId));
	
	}
	
	private p buildIdQuery(String productId) {
		
		//build the query: selection criteria: COLUMN_PRODUCT_ID =productId 			1 result
		return p.b().a(ProductTable.table)
        .a(ProductTable.productId.a(productId))
        .a(1);
		
	}
	
	private p buildItemQuery() {
		
		//build the query: selection criteria: COLUMN_ITEM_ID = itemId
		return p.b().a(ProductTable.table)
        .a(ProductTable.itemId.a(itemId));
		
	}

	@Override
	public String getName() {
		return "Product";
	}

}
