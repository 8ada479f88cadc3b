package com.zaltadex.cds.adapters;

import android.view.View;
import android.widget.CompoundButton;

/**
 * Represent an item in the Settings list
 *
 */
public class SettingsListItem implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	
	/**
	 * Runs on a row click and on every toggle change.
	 */
	protected final Runnable mCommand;
	protected String mName;
	protected boolean mUseButton;
	protected boolean mIsOn;
	
	/**
	 * A plain row. mUseButton stays false, so a tap on the row runs the command.
	 */
	public SettingsListItem(String name, Runnable command) {
		mName = name;
		mCommand = command;
	}
	
	/**
	 * A toggle row that starts in the buttonOn state.
	 */
	public SettingsListItem(String name,
                            Runnable command, boolean buttonOn) {
		this(name, command);
		mUseButton = true;
		mIsOn = buttonOn;
	}

	@Override
	public void onClick(View v) {
		mCommand.run();
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return mName;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.mName = name;
	}

	/**
	 * @return the useButton
	 */
	public boolean isUseButton() {
		return mUseButton;
	}

	/**
	 * @param useButton the useButton to set
	 */
	public void setUseButton(boolean useButton) {
		this.mUseButton = useButton;
	}

	/**
	 * @return the isOn
	 */
	public boolean isOn() {
		return mIsOn;
	}

	/**
	 * @param isOn the isOn to set
	 */
	public void setOn(boolean isOn) {
		mIsOn = isOn;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The state is stored before the command runs, so the command sees the new value through
		// isOn().
		mIsOn = isChecked;
		mCommand.run();
	}

	
}
