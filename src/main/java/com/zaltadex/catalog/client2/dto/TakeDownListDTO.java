package com.zaltadex.catalog.client2.dto;

import java.util.Date;
import java.util.Set;

/**
 * Represents a list of takedown items from the catalog. 
 */
public class TakeDownListDTO {

  /**
   * With no setters, these fields are filled by Gson reflection and stay null when absent.
   */
  private Date throughDate;
  private Set<TakeDownDTO> takeDowns;
  
  public Date getThroughDate() {
      return throughDate;
  }
  
  public Set<TakeDownDTO> getTakeDowns() {
      return takeDowns;
  }
}
