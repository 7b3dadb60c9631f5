/*
 * Builds a product description from a decoded JSON map, reading each field through
 * CollectionsUtils with an empty string or an empty list as the fallback. A subscription product
 * also carries a list of nested ProductInfo objects, built recursively from the same map shape.
 * The rest of the class only exposes the parsed values through getters.
 */
package com.ralvavan.dp.connection.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.ConnectionConfig.ProductKind;
import com.ralvavan.utils.CollectionsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ProductInfo
{
	@Nullable
	private String id;
	@Nullable
	private String typeOfIssue;
	@Nullable
	private String type;
	@Nullable
	private String object;
	@Nullable
	private String label;
	@Nullable
	private String internalPriceObject;
	@Nullable
	private List<String> typeOfIssueFiltered;
	@Nullable
	private String interval;
	@NonNull
	private ProductKind kind;
	@NonNull
	private boolean globalLicence;
	@Nullable
	private List<String> titles;
	@Nullable
	private List<ProductInfo> subscriptions;

	/**
	 * Reads every field in one pass. The kind has to be parsed before the subscription check
	 * below, because that check depends on it. The isGlobalLicence key feeds globalLicence, with
	 * false as its fallback.
	 */
	public ProductInfo(HashMap<String, Object> json)
	{
		id = CollectionsUtils.optStringFromMap(json, "id", "");
		typeOfIssue = CollectionsUtils.optStringFromMap(json, "typeOfIssue", "");
		type = CollectionsUtils.optStringFromMap(json, "type", "");
		object = CollectionsUtils.optStringFromMap(json, "object", "");
		label = CollectionsUtils.optStringFromMap(json, "label", "");
		internalPriceObject = CollectionsUtils.optStringFromMap(json, "internalPriceObject", "");
		typeOfIssueFiltered = CollectionsUtils.optStringListFromMap(json, "typeOfIssueFiltered", new ArrayList<String>());
		interval = CollectionsUtils.optStringFromMap(json, "interval", "");
		ProductKind productKind = null;
		kind = productKind.parse(CollectionsUtils.optStringFromMap(json, "kind", ""));
		titles = CollectionsUtils.optStringListFromMap(json, "titles", new ArrayList<String>());
		globalLicence = CollectionsUtils.optBooleanFromMap(json, "isGlobalLicence", false);

		// Only Subscription products fill subscriptions. For any other kind the field stays null,
		// so callers of getSubscriptions must handle null as well as an empty list.
		if(kind == productKind.Subscription)
		{
			subscriptions = new ArrayList<ProductInfo>();
			// Each entry of the subscriptions array wraps the actual product under a product key.
			// An entry without that key is built from an empty map, and a nested Subscription
			// product recurses further.
			List<HashMap<String, Object>> sub = CollectionsUtils.optHashMapListFromMap(json, "subscriptions", new ArrayList<HashMap<String, Object>>());
			for(int i = 0; i < sub.size(); i++)
				subscriptions.add(new ProductInfo(CollectionsUtils.optHashMapFromMap(sub.get(i), "product", new HashMap<String, Object>())));
		}
	}

	@Nullable
	public ProductKind getKind()
	{
		return kind;
	}

	@Nullable
	public String getId()
	{
		return id;
	}

	@Nullable
	public String getTypeOfIssue()
	{
		return typeOfIssue;
	}

	@Nullable
	public String getType()
	{
		return type;
	}

	@Nullable
	public String getObject()
	{
		return object;
	}

	@Nullable
	public String getLabel()
	{
		return label;
	}

	@Nullable
	public String getInternalPriceObject()
	{
		return internalPriceObject;
	}

	@Nullable
	public List<String> getTypeOfIssueFiltered()
	{
		return typeOfIssueFiltered;
	}

	@Nullable
	public String getInterval()
	{
		return interval;
	}

	@Nullable
	public List<ProductInfo> getSubscriptions()
	{
		return subscriptions;
	}

	@Nullable
	public List<String> getTitles()
	{
		return titles;
	}

	public boolean isGlobalLicence()
	{
		return globalLicence;
	}
}
