/*
 * Adds to a banner the content it points at, carried under target_content as an untyped Object so
 * any kind of DTO can be attached; Jackson writes it according to its runtime class.
 */
package com.zaltadex.catalog.rest.dto;

import org.codehaus.jackson.annotate.JsonProperty;

public class BannerFullDTO extends BannerBaseDTO
{
	private static final long serialVersionUID = 4721001432489613469L;
	private Object targetContent;
    
    public BannerFullDTO()
    {
    }
    
    public BannerFullDTO(String targetId, String name, BannerContentType type, String imageURL)
    {
      super(targetId, name, type, imageURL);
    }
    
    
    @JsonProperty("target_content")
    public void setTargetContent(Object targetContent)  { this.targetContent = targetContent; }
    
    @JsonProperty("target_content")
    public Object getTargetContent() { return targetContent;}

}
