/*
 * Models a shuffle-list asset whose inherited id follows its shuffle type: setShuffleType stores
 * the type and sets id to 2 for BYCALL or 1 for BYDAY. Both constructors mark the asset type as
 * SHUFFLELIST.
 */
package com.zaltadex.store.storefront.dto.rbt;

public class Shuffle extends Asset {
	private static final long serialVersionUID = 1905314872031322461L;

	public enum ShuffleType {
        BYCALL, BYDAY
    }

    protected ShuffleType shuffleType;

    public Shuffle() {
		   setType(AssetType.SHUFFLELIST);
    }

    public Shuffle(long Id, ShuffleType type) {
    	setShuffleType(type);
		   setType(AssetType.SHUFFLELIST);
    }

    public ShuffleType getShuffleType() {
        return shuffleType;
    }

    public void setShuffleType(ShuffleType shuffleType) {
        this.shuffleType = shuffleType;
        if (this.shuffleType.equals(ShuffleType.BYCALL)) {
        	id = 2;
        } else if (this.shuffleType.equals(ShuffleType.BYDAY)) {
        	id = 1;
        }
    }
}
