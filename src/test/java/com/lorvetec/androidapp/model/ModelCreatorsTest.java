/*
 * Builds each JSON model from a literal through its CREATOR and compares the getters with the
 * values they should derive. Products also go through a Parcel and back, and the aico Product also
 * through toJSONObject. FacetQueryParams is checked for the exact query strings it builds.
 * Robolectric supplies the real Parcel and Bundle these need.
 */
package com.lorvetec.androidapp.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.lorvetec.androidapp.FacetQueryParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The library's JSON model creators and FacetQueryParams' URIs. */
@RunWith(RobolectricTestRunner.class)
public class ModelCreatorsTest {

	@Test
	public void creatorsBuildModelsFromJson() throws Exception {
		// The same CREATOR object is used here as a ModelItem.Creator and below as a
		// Parcelable.Creator, so it must serve both roles.
		ModelItem.Creator<Product> products = Product.CREATOR;
		Product p = products.createFromJSONObject(new JSONObject("{id:'ei146', product_name:'Ei146', thumbnail_uri:'/f/vendor/p.64/ei146.png',"
				+ "field_dicts:[{id:'a_manufacturer', label:'Maker', value:'Aico'}, {id:'a_latitude', label:'Lat', value:'51.5'},"
				+ "{id:'a_shortDescription', label:'Short', value:'x'}, {id:'a_sensor', label:'Sensor', value:'Optical'}],"
				+ "fields:{a_sensor:'Optical', a_shortDescription:'Optical alarm', a_latitude:'51.5', a_longitude:'-0.25', a_power:'Battery'}}"));
		assertEquals("Ei146", p.getName());
		assertEquals("Aico", p.getManufacturer());
		// The size segment of the thumbnail path changes from p.64 to p.200, while the rest of the
		// path is kept.
		assertEquals("/f/vendor/p.200/ei146.png", p.getThumbnailUri());
		// The short description is read from the fields object ("Optical alarm"), not from the
		// field_dicts entry whose value is "x".
		assertEquals("Optical alarm", p.getShortDescription());
		// Degrees become integer microdegrees: 51.5 × 1,000,000 = 51500000 and -0.25 × 1,000,000 =
		// -250000.
		assertEquals(51500000, p.getLocation().getLatitudeE6());
		assertEquals(-250000, p.getLocation().getLongitudeE6());
		// The latitude and short-description entries are in field_dicts, but they must not count
		// among the fields.
		assertEquals(3, p.getFields().size()); // Maker and Sensor, labelled, then the unlabelled a_power
		assertEquals("Sensor", p.getField("a_sensor").get("label"));
		assertNull(p.getField("a_power").get("label"));

		Brochure b = Brochure.CREATOR.createFromJSONObject(new JSONObject("{id:'b1', label:'Range', pictures_uri:'/b1/pictures'}"));
		assertEquals(Arrays.asList("b1", "Range", "/b1/pictures"), Arrays.asList(b.getId(), b.getLabel(), b.getPicturesUri()));

		Catalog c = Catalog.CREATOR.createFromJSONObject(new JSONObject("{id:'aico', label:'Aico', company_logo_uri:'/logo.png',"
				+ "public_categories_uri:'/categories/', brochures_uri:'/brochures/'}"));
		assertEquals(Arrays.asList("aico", "Aico", "/logo.png", "/categories/", "/brochures/"),
				Arrays.asList(c.getId(), c.getLabel(), c.getCompanyLogoUri(), c.getCategoriesUri(), c.getBrochuresUri()));

		// asMap holds the label and comment under their own keys, plus the Category object itself
		// under "category".
		Category category = Category.CREATOR.createFromJSONObject(new JSONObject("{id:'aicoproducts_FireBarriers', label:'Fire Barriers', comment:'Rated'}"));
		Map<String, Object> map = category.asMap();
		assertEquals(Arrays.asList("aicoproducts_FireBarriers", "Fire Barriers", "Rated", category),
				Arrays.asList(category.getId(), map.get("label"), map.get("comment"), map.get("category")));

		FeedItem link = FeedItem.CREATOR.createFromJSONObject(new JSONObject("{id:'f1', type:'link', message:'New <i>range</i>', from:{name:'Aico'}}"));
		FeedItem other = FeedItem.CREATOR.createFromJSONObject(new JSONObject("{id:'f2', type:'status', message:'Hi'}"));
		assertEquals(FeedItem.TYPE_LINK, link.getType());
		// The sender name and the message are joined with ": ", and the HTML tags are dropped from
		// the message, so "New <i>range</i>" becomes "New range".
		assertEquals("Aico: New range", link.getFormattedNameMessage().toString());
		// Any type other than link, such as "status", maps to TYPE_OTHER; with no from object the
		// sender name is null.
		assertEquals(FeedItem.TYPE_OTHER, other.getType());
		assertNull(other.getFromName());
	}

	@Test
	public void productsKeepTheirFieldsThroughAParcelAndJson() throws Exception {
		Parcel parcel = Parcel.obtain();
		new Product(new JSONObject("{id:'ei146', field_dicts:[{id:'a_manufacturer', label:'Maker', value:'Aico'},"
				+ "{id:'image_uri', label:'Image', value:'/f/vendor/p/ei146.png'}]}")).writeToParcel(parcel, 0);
		// Rewinds the parcel; without it createFromParcel would start reading at the end of the
		// written data.
		parcel.setDataPosition(0);
		Parcelable.Creator<Product> products = Product.CREATOR;
		Product p = products.createFromParcel(parcel);
		// The image_uri field keeps its p/ path unchanged, unlike the thumbnail, and the field
		// labels survive the parcel.
		assertEquals(Arrays.asList("Aico", "/f/vendor/p/ei146.png", "Maker"),
				Arrays.asList(p.getManufacturer(), p.getImageUri(), p.getFields().get(0).get("label")));

		com.lorvetec.aico.model.Product aico = new com.lorvetec.aico.model.Product(new JSONObject("{id:'ei146',"
				+ "field_dicts:[{id:'image_uri', label:'Image', value:'/f/vendor/p/ei146.png'}], fields:{aicoproducts_description:'Optical alarm'}}"));
		parcel = Parcel.obtain();
		aico.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Parcelable.Creator<com.lorvetec.aico.model.Product> aicoProducts = com.lorvetec.aico.model.Product.CREATOR;
		assertEquals("/f/vendor/p/ei146.png", aicoProducts.createFromParcel(parcel).getImageUri());
		// The description read from aicoproducts_description must survive a round trip through
		// toJSONObject and the JSON constructor.
		assertEquals("Optical alarm", new com.lorvetec.aico.model.Product(aico.toJSONObject()).getShortDescription());
	}

	@Test
	public void facetQueryParamsUris() {
		FacetQueryParams q = new FacetQueryParams();
		q.setCategoryId("C");
		// With no limit set the query uses 25, and the category becomes the pair
		// facetId=Category&valueId=C.
		assertEquals("/facet/browse?include_in_reply=products&facetId=Category&valueId=C&limit=25", q.getProductsUri());
		Bundle filters = new Bundle();
		filters.putStringArrayList("power", new ArrayList<String>(Arrays.asList("Mains", "Battery")));
		q.setFilters(filters);
		q.setLimit(5);
		// Each value in a filter's string list becomes its own facetId/valueId pair, in list
		// order, after the category pair; the limit set here (5) replaces the default.
		assertEquals("/facet/browse?include_in_reply=facets&facetId=Category&valueId=C"
				+ "&facetId=power&valueId=Mains&facetId=power&valueId=Battery&limit=5", q.getFacetsUri());
	}
}
