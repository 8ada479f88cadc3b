/*
 * Describes a chart as a list of chartable items, together with availability entries, a name, an
 * image URL and a description, mapped to JSON by Jackson. A copy constructor and a constructor
 * from an update date and an item list feed the collection fields of CollectionBaseDTO. The
 * image-URL interface is backed by chartImageUrl. getItemsWhichSupportsImageUrl filters items down
 * to the ones that carry an image URL.
 */
package com.zaltadex.catalog.rest.dto.chart;

import com.zaltadex.catalog.rest.dto.CollectionBaseDTO;
import com.zaltadex.catalog.rest.dto.availability.ChartAvailabilityDTO;
import com.zaltadex.catalog.rest.dto.url.HasImageUrl;
import com.zaltadex.catalog.rest.dto.url.HasItemsWithImageUrl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

public class ChartDTO extends CollectionBaseDTO implements HasItemsWithImageUrl,
		HasImageUrl {

	private static final long serialVersionUID = 3256368201768711197L;
	/**
	 * Both lists start empty, so the copy constructor can addAll into them.
	 */
	protected List<ChartableItem> items = new ArrayList<ChartableItem>();
	protected List<ChartAvailabilityDTO> availability = new ArrayList<ChartAvailabilityDTO>();
	protected String chartName;
	protected String chartImageUrl;
    private String description;

	public ChartDTO() {
	}

	/**
	 * Copies items and availability into this object's own lists, so adding to or removing from
	 * either chart's lists does not affect the other, but the element objects are shared.
	 */
	public ChartDTO(ChartDTO dto) {
		super(dto);
		this.chartName = dto.getChartName();
		this.chartImageUrl = dto.getChartImageUrl();
        // Copied through getChartDescription, which is the accessor for the "description" field.
        this.description = dto.getChartDescription();
		this.items.addAll(dto.getItems());
		this.availability.addAll(dto.getAvailability());
		
	}

	/**
	 * Keeps the caller's list itself, so later changes to it show in this chart. The item count is
	 * taken once, so a list of 5 gives 5 even if items are added later. items must not be null.
	 */
	public ChartDTO(Date update, List<ChartableItem> items) {

		setUpdate(update);
		this.items = items;
		setItemCount(items.size());

	}

	public List<ChartableItem> getItems() {
		return items;
	}

	public void setItems(List<ChartableItem> items) {
		this.items = items;
	}

	@JsonProperty("chart_name")
	public void setChartName(String chartName) {
		this.chartName = chartName;
	}

	@JsonProperty("chart_name")
	@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
	public String getChartName() {
		return chartName;
	}
	
	@Override
	public <T extends HasImageUrl> Collection<T> getItemsWhichSupportsImageUrl() {
		// Returns a new list with only the items implementing HasImageUrl, in chart order. The
		// cast at the end is unchecked.
		List<HasImageUrl> hasImageUrl = new ArrayList<HasImageUrl>();

		for (ChartableItem item : items) {
			if (item instanceof HasImageUrl) {
				hasImageUrl.add((HasImageUrl) item);
			}
		}
		return (Collection<T>) hasImageUrl;
	}

	@JsonProperty("availability")
	public List<ChartAvailabilityDTO> getAvailability() {
		return availability;
	}

	@JsonProperty("availability")
	public void setAvailability(List<ChartAvailabilityDTO> availability) {
		this.availability = availability;
	}

	/**
	 * The chart image is exchanged as "primary_image", the same key item DTOs use.
	 */
	@JsonProperty("primary_image")
	public String getChartImageUrl() {
		return chartImageUrl;
	}

	@JsonProperty("primary_image")
	public void setChartImageUrl(String chartImageUrl) {
		this.chartImageUrl = chartImageUrl;
	}

	/**
	 * Both image accessors alias chartImageUrl and are hidden from JSON to avoid a second copy.
	 */
	@Override
	@JsonIgnore
	public String getImageURL() {
		return getChartImageUrl();
	}

	@Override
	@JsonIgnore
	public void setImageURL(String chartImageUrl) {
		setChartImageUrl(chartImageUrl);
	}

    /**
     * The Java name differs from the JSON key "description".
     */
    @JsonProperty("description")
    public String getChartDescription() {
        return description;
    }

    @JsonProperty("description")
    public void setChartDescription(String description) {
        this.description = description;
    }
}
