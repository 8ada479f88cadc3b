/*
 * Contract for list rows whose button label and state strings are readable and replaceable.
 */
package com.zaltadex.cds.data.list;

public interface StateButtonListItem {
    public String getButtonText();
    
    public void setButtonText(String text);
    
    public String getButtonState();
    
    public void setButtonState(String state);
}
