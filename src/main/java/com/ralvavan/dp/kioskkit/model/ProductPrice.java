/*
 * Holds one persisted row pairing a product id with its price, both kept as strings. The product
 * id is the primary key and the only field that equals and hashCode look at, so two instances with
 * the same id but different prices compare equal. Instances come either from the no-argument
 * constructor, which ORMLite uses when loading rows, or from ProductPriceBuilder.
 */
package com.ralvavan.dp.kioskkit.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

/**
 * DatabaseTable Matching Between a productId and its price.
 */
public class ProductPrice
{
	@DatabaseField(columnName = "productId", id=true, dataType = DataType.STRING)
	protected String _productId;
	@DatabaseField(columnName = "price", dataType = DataType.STRING)
	protected String _price;

	public ProductPrice(){}

	private ProductPrice(ProductPriceBuilder builder){
		_productId = builder.productId;
		_price = builder.price;
	}

	public String getProductId()
	{
		return _productId;
	}

	public String getPrice() {
		return _price;
	}

	public void setPrice(String price) {
		_price = price;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ProductPrice other = (ProductPrice) o;

		return _productId != null ? _productId.equals(other._productId) : other._productId == null;

	}

	@Override
	public int hashCode()
	{
		return _productId != null ? _productId.hashCode() : 0;
	}

	/**
	 * Takes the id up front and an optional price; build copies both into a new ProductPrice, and
	 * the price stays null if withPrice was never called.
	 */
	public static class ProductPriceBuilder{
		protected String productId;
		protected String price;

		public ProductPriceBuilder(String productId){
			this.productId = productId;
		}
		public ProductPriceBuilder withPrice(String price){
			this.price = price;
			return this;
		}
		public ProductPrice build() {
			return new ProductPrice(this);
		}
	}
}
