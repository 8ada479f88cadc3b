/*
 * Runs a command only after fetching user credentials, without blocking, from the application's
 * authentication strategy; subclasses put their work in run(Map), which receives those
 * credentials.
 */
package com.zaltadex.cds.commands;

import android.widget.Toast;

import com.zaltadex.cds.R;
import com.zaltadex.cds.activities.AbstractActivity;
import com.zaltadex.cds.auth.support.AbstractBaseAuthenticationResultsResponder;

import java.util.Map;

public abstract class AbstractAuthenticatedCommand extends AbstractCommand {
	public AbstractAuthenticatedCommand(AbstractActivity activity) {
		super(activity);
	}

	protected abstract void run(Map<String,String> userCredentials);
	
	@Override
	public void run() {
		// On success the credentials go to the subclass's run(Map); on failure a long toast shows
		// the authentication error and run(Map) is not called.
		getActivity().getLwmApplication().getAuthenticationStrategy().getUserCredentialsNonBlocking(getActivity(), new AbstractBaseAuthenticationResultsResponder() {
			@Override
			public void authenticationSuccess(Map<String, String> credentials) {
				AbstractAuthenticatedCommand.this.run(credentials);
			}

			@Override
			public void authenticationFailure(Exception e) {
				Toast.makeText(AbstractAuthenticatedCommand.this.getActivity(), R.string.authentication_failed, Toast.LENGTH_LONG).show();
			}
		});
	}
}
