/*
 * Help center screen with four actions: browse help articles, contact support, view the user's own
 * support requests and rate the app. onCreate sets up RateThisApp and initializes Zendesk before
 * wiring the buttons, so every Zendesk screen opened from them uses that configuration, the user's
 * identity and the set request subject. onStart reports each start of the screen to RateThisApp.
 */
package com.zalrevo.phonenear.android.familysafety.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.kobakei.ratethisapp.RateThisApp;
import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.activities.base.BaseActivity;
import com.zalrevo.phonenear.android.familysafety.analytics.AnalyticsManager;
import com.zalrevo.phonenear.android.familysafety.datamodel.User;
import com.zalrevo.phonenear.android.familysafety.managers.AccountDataManager;
import com.zalrevo.phonenear.android.familysafety.ui2.ToolbarBuilder;
import com.zendesk.sdk.feedback.impl.BaseZendeskFeedbackConfiguration;
import com.zendesk.sdk.feedback.ui.ContactZendeskActivity;
import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.sdk.requests.RequestActivity;
import com.zendesk.sdk.support.SupportActivity;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;
import timber.log.Timber;

public class HelpActivity extends BaseActivity {

	private Button knowledgeBaseButton;
	private Button contactUsButton;
	private Button myTicketsButton;
	private Button rateAppButton;

	/**
	 * Builds the intent that callers use to open this screen.
	 */
	public static Intent createIntent(Context context)
	{
		return new Intent(context, HelpActivity.class);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);

		AnalyticsManager.getInstance().dispatchEvent("HelpCenterView", true, false);

		// RateThisApp must be configured before onStart reports starts to it.
		RateThisApp.init(new RateThisApp.Config(3, 5));

		// Zendesk is set up before any button can open one of its screens.
		initZendesk();

		knowledgeBaseButton = (Button) findViewById(R.id.help_knowledge_base_button);
		contactUsButton = (Button) findViewById(R.id.help_contact_us_button);
		myTicketsButton = (Button) findViewById(R.id.help_my_tickets_button);
		rateAppButton = (Button) findViewById(R.id.help_rate_the_app_button);

		knowledgeBaseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String sectionId = getString(R.string.zendesk_section_id);
				// An empty section id opens the whole help center; otherwise only that section's
				// articles are listed. The string must then hold a number, because Long.parseLong
				// throws on anything else.
				if (TextUtils.isEmpty(sectionId)) {
					new SupportActivity.Builder()
							.show(HelpActivity.this);
				} else {
					new SupportActivity.Builder()
							.listArticles(Long.parseLong(sectionId))
							.show(HelpActivity.this);
				}
			}
		});

		contactUsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent contactZendeskIntent = new Intent(HelpActivity.this, ContactZendeskActivity.class);
				startActivity(contactZendeskIntent);
			}
		});

		myTicketsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(HelpActivity.this, RequestActivity.class);
				startActivity(intent);
			}
		});

		rateAppButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				RateThisApp.showRateDialog(HelpActivity.this);
			}
		});
	}

	void initZendesk() {
		// URL, app id and OAuth client id come from string resources. The callback only logs the
		// outcome, so a failed init shows no message to the user.
		ZendeskConfig.INSTANCE.init(getApplicationContext(),
				getString(R.string.zendesk_url),
				getString(R.string.zendesk_appid),
				getString(R.string.zendesk_oauth),
				new ZendeskCallback<String>() {
					@Override
					public void onSuccess(String s) {
						Timber.i("Success %s", s);
					}

					@Override
					public void onError(ErrorResponse errorResponse) {
						Timber.e("Error %s", errorResponse.getReason());
					}
				});

		User user = AccountDataManager.getInstance().getUser();
		// Only a signed-in user gets an identity, built from their email and display name;
		// otherwise none is set here.
		if (user != null) {
			Identity identity = new AnonymousIdentity.Builder()
					.withEmailIdentifier(user.getEmail())
					.withNameIdentifier(user.getDisplayName())
					.build();
			ZendeskConfig.INSTANCE.setIdentity(identity);
		}

		// Requests sent through the contact screen carry the subject from string resources.
		ZendeskConfig.INSTANCE.setContactConfiguration(new BaseZendeskFeedbackConfiguration() {
			@Override
			public String getRequestSubject() {
				return HelpActivity.this.getString(R.string.zendesk_request_subject);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();

		// RateThisApp counts this start toward showing its rating prompt.
		RateThisApp.onStart(this);
	}

	@Override
	public void setupToolbar() {
		new ToolbarBuilder(this)
				.enableBackNavigation()
				.setTitleResource(R.string.help_toolbar_title)
				.build();
	}
}
