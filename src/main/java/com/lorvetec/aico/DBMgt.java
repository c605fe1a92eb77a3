/*
 * Manages a database of labelled lists and their items, which are joined through a relation table,
 * by wrapping a DBOpenHelper. Each public method opens the helper with the stored context, runs
 * one statement or query, then closes it. String arguments are put into SQL text after their
 * single quotes are doubled.
 */
package com.lorvetec.aico;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.Map;

public class DBMgt 
{
	private DBOpenHelper db;
	
	private Context context;
	
	
	public DBMgt(Context con)
	{
		context=con;
		db=new DBOpenHelper(con);
	}
	public void deleteDataBase()
	{		
		db.deleteDB(context);
	}
	
	/**
	 * Escapes single quotes so the value can be used inside a SQL string literal.
	 */
	private static String escape(String value)
	{
		// For example, O'Brien becomes O''Brien. A null stays null, and joining it to the SQL text
		// writes the word null inside the quotes.
		return value == null ? null : value.replace("'", "''");
	}
	
	public void deleteList(String label){
		String sql="delete from list where label = '"+escape(label)+"';";
		Log.i("delte.sql=",sql);
		db.open(context);
		db.delete(sql);
		db.close();
	}
	
	public void deleteItem(int id){
		String sql="delete from items where itemId="+id+";";
		Log.i("deleteItem.sql=", sql);
		db.open(context);
		db.delete(sql);
		db.close();
	}
	
	public boolean isExistsList (String label)
	{	
		db.open(context);
		String sql="select label from list where label='" +escape(label)+"';";
		boolean b= db.isExist(sql, null);
		db.close();
		return b;
	}
	
	public boolean isItemInList(String name,String label){
		db.open(context);
		// An item matches only when a relation row joins it to a list with the given label.
		String sql="select items.name from items,relation,list where relation.itemId = items.itemId and list.listId = relation.listId and " 
			+"name='"+escape(name)+"' and list.label='" +escape(label)+"';";
		boolean b= db.isExist(sql, null);
		db.close();
		return b;
	}
	
	public void insertNewItemsinList(ContentValues cv,String label)
	{
		db.open(context);
		db.insert( "items", cv);
		// Links the item with the highest itemId, which is expected to be the one just inserted,
		// to every list with this label. If no list has the label, no link is made.
		String sql="insert into relation (listId,itemId) select listId,max(items.itemId) from list,items where label='"+escape(label)+"';";
		db.executeSQL(sql);
		db.close();
	}
	
	public void insert(String table,ContentValues cv)
	{
		db.open(context);
		db.insert( table, cv);
		db.close();
	}
	
	public List<String> getItemsList()
	{
		db.open(context);
		List<String> tmp =db.getQuery("select label from list;", null);
		db.close();
		return tmp;
	}
	
	public List<Map<String,Object>> getItemsDetailList(String label)
	{
		db.open(context);
		List<Map<String,Object>> tmp =db.getItemsDetailList(label);
		db.close();
		return tmp;
	}
	
	public void updateQuantity(int id,String quantity){
		db.open(context);
		// The quantity is stored as a quoted text value, while the integer id needs no quoting.
		String sql ="update items set quantity='"+escape(quantity)+"' where itemId="+id+";";
		db.executeSQL(sql);
		db.close();

	}
}
