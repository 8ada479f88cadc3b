/*
 * A system-tone asset carrying a preview string; its constructor marks the type SYSTEMTONE and
 * fixes the inherited id at 3.
 */
package com.zaltadex.store.storefront.dto.rbt;

public class SystemTone extends Asset  {
	private static final long serialVersionUID = 6125164353347011944L;
	private String preview;
	
    public SystemTone(){
		   super();
		   setType(AssetType.SYSTEMTONE);
           id = 3;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

}
