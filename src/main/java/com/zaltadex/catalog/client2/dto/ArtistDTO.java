/*
 * Holds one catalog artist and can appear as a chart entry through ChartableItem. Accessor names
 * differ from the field names, and the field names decide the JSON keys: getName reads artistName,
 * getImageURL reads primaryImage and getBio reads artistBio. Equality and hashing cover all five
 * instance fields.
 */
package com.zaltadex.catalog.client2.dto;

import com.zaltadex.catalog.client2.dto.chart.ChartableItem;

public class ArtistDTO implements ChartableItem {

	private static final long serialVersionUID = -4473351776399053671L;
	private String amgPId;
	private String artistBio;
	private String artistName;
	private long id;
	private String primaryImage;

	public String getName() {
		return artistName;
	}
	
	public void setName(String name) {
		this.artistName = name;
	}
	
	@Override
	public String getID() {
		// The numeric id is returned as text, so 42 becomes "42" and an id that was never set
		// reads as "0".
		return Long.toString(id);
	}
	
	public long getArtistID() {
		return id;
	}
	
	public void setArtistID(long id) {
	  this.id = id;
	}
	
	public String getAmgPId() {
		return amgPId;
	}
	
	public void setAmgPId(String amgPId) {
		this.amgPId = amgPId;
	}
	
	public String getImageURL() {
		return primaryImage;
	}
	
	public void setImageURL(String imageUrl) {
	  this.primaryImage = imageUrl;
  }
	
	public String getBio() {
		return artistBio;
	}
	
	public void setBio(String bio) {
		this.artistBio = bio;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((amgPId == null) ? 0 : amgPId.hashCode());
		result = prime * result + ((artistBio == null) ? 0 : artistBio.hashCode());
		result = prime * result + ((artistName == null) ? 0 : artistName.hashCode());
		// Folds the 64-bit id into an int by XORing its high and low halves, the same way
		// Long.hashCode does.
		result = prime * result + (int) (id ^ (id >>> 32));
		result = prime * result + ((primaryImage != null) ? primaryImage.hashCode() : 0);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Comparing classes exactly means an instance of a subclass never equals an ArtistDTO,
		// which keeps equals symmetric.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final ArtistDTO other = (ArtistDTO) obj;
		// A null field matches only a null field in the other object; otherwise the values are
		// compared with String.equals.
		if (amgPId == null) {
			if (other.amgPId != null) {
				return false;
			}
		} else if (!amgPId.equals(other.amgPId)) {
			return false;
		}
		if (artistBio == null) {
			if (other.artistBio != null) {
				return false;
			}
		} else if (!artistBio.equals(other.artistBio)) {
			return false;
		}
		if (artistName == null) {
			if (other.artistName != null) {
				return false;
			}
		} else if (!artistName.equals(other.artistName)) {
			return false;
		}
		if (id != other.id) {
			return false;
		}

		if (primaryImage == null) {
		    if (other.primaryImage != null) {
			return false;
		    }
		} else if (!primaryImage.equals(other.primaryImage)) {
		    return false;
		}
		return true;
	}

}
