/*
 * Turns a decoded publication map into a read-only model. Plain fields are cast straight from the
 * map, the products array becomes ProductInfo objects and the issues array becomes Publication
 * objects. The casts are unchecked, so a value of the wrong type throws ClassCastException inside
 * the constructor. An absent string key simply leaves its field null.
 */
package com.ralvavan.dp.connection.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.utils.CollectionsUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Second interpretation of Publication Info.
 *
 */
public final class Publication2
{
	@NonNull
	private String id;
	@NonNull
	private String name;
	@Nullable
	private String description;
	@Nullable
	private String type;
	@Nullable
	private String periodicity;
	@Nullable
	private String languageCode;
	private int version;
	@Nullable
	private Date creationDate;
	@Nullable
	private boolean available;
    @Nullable
    private List<String> headerImages;
	@Nullable
	private List<ProductInfo> products;
	@Nullable
	private Map<String, Object> metadata;

    @Nullable
    private String iconId;

    @Nullable
    private List<Publication> issues;

	public Publication2(Map<String, Object> dict)
	{
		id = (String) dict.get("id");
		name = (String) dict.get("name");
		description = (String)dict.get("description");
		type = (String)dict.get("type");
		periodicity = (String)dict.get("periodicity");
		languageCode = (String)dict.get("languageCode");
		// version is the one scalar read through CollectionsUtils rather than cast directly, and
		// it falls back to 0.
		version = CollectionsUtils.optIntFromMap(dict, "version", 0);
		// creationDate arrives as a string of seconds and is scaled to the milliseconds Date
		// expects, so "1500000000" becomes 1500000000000. A missing or non-numeric value throws
		// NumberFormatException.
		creationDate = new Date(Long.parseLong((String)dict.get("creationDate")) * 1000);
		// Availability is not read from the map, so every instance reports true.
		available = true;
        headerImages = (ArrayList<String>)dict.get("headerImages");
        iconId = (String)dict.get("iconId");

		//region products
		List<HashMap<String, Object>> prods = (ArrayList<HashMap<String, Object>>)dict.get("products");
		// products is always a list, and it is empty when the products key is missing. Each
		// element wraps its product map under a product key.
		products = new ArrayList<ProductInfo>();
		if(prods != null)
			for(int i = 0; i < prods.size(); i++)
			{
				HashMap<String, Object> p = (HashMap<String, Object>) prods.get(i).get("product");
				products.add(new ProductInfo(p));
			}
		//endregion products

		//region issues
		List<HashMap<String, Object>> _issues = (ArrayList<HashMap<String, Object>>)dict.get("issues");
		// Issues follow the same wrapper shape: each one is taken from its issue key and converted
		// into a Publication.
		issues = new ArrayList<Publication>();
		if(_issues != null)
			for(int i = 0; i < _issues.size(); i++)
			{
				HashMap<String, Object> issue = (HashMap<String, Object>) _issues.get(i).get("issue");
				issues.add(new Publication(issue));
			}
		//endregion issues

		metadata = (HashMap<String, Object>) dict.get("metadata");
	}

	/**
	 * @return Gets the ID of Publication
	 */
	@NonNull
	public String getId()
	{
		return id;
	}

	/**
	 * @return The Name of Publication
	 */
	@NonNull
	public String getName()
	{
		return name;
	}

	/**
	 * @return The Description of Publication
	 */
	@Nullable
	public String getDescription()
	{
		return description;
	}

	/**
	 * @return The Language Code of Publication
	 */
	@Nullable
	public String getLanguageCode()
	{
		return languageCode;
	}

	/**
	 * @return The Type of Publication
	 */
	@Nullable
	public String getType()
	{
		return type;
	}

	/**
	 * @return The Periodicity of Publication
	 */
	@Nullable
	public String getPeriodicity()
	{
		return periodicity;
	}

	/**
	 * @return The Creation Date of Publication
	 */
	@Nullable
	public Date getCreationDate()
	{
		return creationDate;
	}

	/**
	 * @return Availability of publication
	 */
	@Nullable
	public boolean isAvailable()
	{
		return available;
	}

	/**
	 * @return Related attached products to publication
	 */
	@Nullable
	public List<ProductInfo> getProducts()
	{
		return products;
	}

	/**
	 * @return Metadata
	 */
	@Nullable
	public Map<String, Object> getMetadata()
	{
		return metadata;
	}

    @Nullable
	public List<String> getHeaderImages()
	{
        return headerImages;
    }

    @Nullable
    public String getIconId()
    {
        return iconId;
    }
}
