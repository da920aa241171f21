package com.zalrevo.phonenear.android.familysafety.location;

import android.location.Address;
import android.support.annotation.MainThread;
import android.text.TextUtils;

import e.i_2;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class AddressLookup {

	private final d.a.a.a.a_2 geocoder;
	private AddressListener listener;
	private i_2 subscription;
	private e.i.b_2<AddressRequest> requestSubject = e.i.b_2.i();

	public AddressLookup(d.a.a.a.a_2 geocoder) {
		this.geocoder = geocoder;
	}

	public void setListener(AddressListener listener) {
		this.listener = listener;
	}

	/**
	 * Null or empty queries are ignored, so the listener gets no callback for them.
	 */
	public void requestAddress(String query, boolean updateRequested) {
		if ( !TextUtils.isEmpty(query) ) {
			AddressRequest request = new AddressRequest();
			request.query = query;
			request.forceUpdate = updateRequested;

			// Subscribes before emitting so the request reaches a live pipeline. A cancelled or
			// ended subscription is rebuilt here.
			subscribe();
			requestSubject.onNext(request);
		}
	}

	public void cancel() {
		if ( subscription != null ) {
			subscription.unsubscribe();
		}
		// Cleared so the next requestAddress builds a new subscription.
		subscription = null;
	}

	// Debounces queued requests, geocodes the latest one and reports the result on the main thread
	private void subscribe() {
		// Reuses the running pipeline. It is rebuilt only when there is none, or after cancel or
		// an error ended it.
		if ( subscription == null || subscription.isUnsubscribed() ) {
			subscription = requestSubject.c()
					.b(500, TimeUnit.MILLISECONDS)
					.c(new e.c.e_2<AddressRequest, e.b_2<AddressRequest>>() {
						@Override
						public e.b_2<AddressRequest> call(final AddressRequest request) {
							return geocoder.a(request.query, 4)
									.d(new e.c.e_2<List<Address>, AddressRequest>() {
										@Override
										public AddressRequest call(List<Address> addresses) {
											// The geocoded list rides back on the same request, so
											// forceUpdate stays paired with its own results.
											request.addresses = addresses;
											return request;
										}
									});
						}
					})
					.b(e.h.d_2.b())
					.a(e.a.b.a_2.a())
					.a(new e.c.b_2<AddressRequest>() {
						@Override
						public void call(AddressRequest request) {
							// The listener is read at delivery time and may have been set or
							// cleared since the request was made.
							if ( listener != null ) {
								listener.onAddresses(request.addresses, request.forceUpdate);
							}
						}
					}, new e.c.b_2<Throwable>() {
						@Override
						public void call(Throwable throwable) {
							if ( listener != null ) {
								listener.onError2(throwable);
							}
						}
					});

		}
	}

	public interface AddressListener {
		@MainThread
		void onAddresses(List<Address> addresses, boolean updateRequested);

		@MainThread
		void onError2(Throwable error);
	}



	public class AddressRequest {
		public String query;
		public List<Address> addresses;
		public boolean forceUpdate;
	}
}
