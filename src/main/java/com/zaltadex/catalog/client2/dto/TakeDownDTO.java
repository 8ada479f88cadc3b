package com.zaltadex.catalog.client2.dto;

import com.zaltadex.catalog.client2.dto.content.ContentItemType;

/**
 * There is no equals or hashCode, so a Set of these keeps separate instances even when their
 * fields match.
 */
public class TakeDownDTO {

  private String itemId;
  private ContentItemType type;
  /**
   * @return the itemId
   */
  public String getItemID() {
      return itemId;
  }
  /**
   * @param itemID the itemId to set
   */
  public void setItemID(String itemID) {
      this.itemId = itemID;
  }
  /**
   * @return the type
   */
  public ContentItemType getType() {
      return type;
  }
  /**
   * @param type the type to set
   */
  public void setType(ContentItemType type) {
      this.type = type;
  }
}
