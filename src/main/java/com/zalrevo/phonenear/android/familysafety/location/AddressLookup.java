/*
 * Turns free-text queries into geocoded Address lists for one listener and drops bursts of quick
 * requests. requestAddress pushes each request into a PublishSubject, and one subscription on it
 * debounces, geocodes and calls the listener on the main thread. cancel tears that subscription
 * down, and the next request builds a new one.
 */
package com.zalrevo.phonenear.android.familysafety.location;

import android.location.Address;
import android.support.annotation.MainThread;
import android.text.TextUtils;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class AddressLookup {

	private final pl.charmas.android.reactivelocation.ReactiveLocationProvider geocoder;
	private AddressListener listener;
	private Subscription subscription;
	/**
	 * Shared by every request, and it does not replay, so items pushed while nothing is subscribed
	 * are lost.
	 */
	private PublishSubject<AddressRequest> requestSubject = PublishSubject.create();

	public AddressLookup(pl.charmas.android.reactivelocation.ReactiveLocationProvider geocoder) {
		this.geocoder = geocoder;
	}

	public void setListener(AddressListener listener) {
		this.listener = listener;
	}

	public void requestAddress(String query, boolean updateRequested) {
		// Null or empty queries are ignored and the listener is not told.
		if ( !TextUtils.isEmpty(query) ) {
			AddressRequest request = new AddressRequest();
			request.query = query;
			request.forceUpdate = updateRequested;

			// Must run before onNext, because the subject would drop a request sent before the
			// pipeline subscribes.
			subscribe();
			requestSubject.onNext(request);
		}
	}

	public void cancel() {
		if ( subscription != null ) {
			subscription.unsubscribe();
		}
		subscription = null;
	}

	// Debounces queued requests, geocodes the latest one and reports the result on the main thread
	private void subscribe() {
		// Rebuilds only when the subscription is absent or has ended; an error ends the chain, so
		// the next request starts a fresh one.
		if ( subscription == null || subscription.isUnsubscribed() ) {
			// A request is geocoded only after 500 ms with no newer request, and switchMap then
			// discards any geocode still running once a newer request gets through.
			subscription = requestSubject.asObservable()
					.debounce(500, TimeUnit.MILLISECONDS)
					.switchMap(new Func1<AddressRequest, Observable<AddressRequest>>() {
						@Override
						public Observable<AddressRequest> call(final AddressRequest request) {
							// Asks for at most 4 results and stores them on the same request
							// object, so forceUpdate reaches the listener together with them.
							return geocoder.getGeocodeObservable(request.query, 4)
									.map(new Func1<List<Address>, AddressRequest>() {
										@Override
										public AddressRequest call(List<Address> addresses) {
											request.addresses = addresses;
											return request;
										}
									});
						}
					})
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Action1<AddressRequest>() {
						@Override
						public void call(AddressRequest request) {
							// The listener is read at delivery time, so a listener set after the
							// request still gets the result.
							if ( listener != null ) {
								listener.onAddresses(request.addresses, request.forceUpdate);
							}
						}
					}, new Action1<Throwable>() {
						@Override
						public void call(Throwable throwable) {
							if ( listener != null ) {
								listener.onAddressError(throwable);
							}
						}
					});

		}
	}

	public interface AddressListener {
		@MainThread
		void onAddresses(List<Address> addresses, boolean updateRequested);

		@MainThread
		void onAddressError(Throwable error);
	}



	/**
	 * An inner class, so each instance is tied to an AddressLookup.
	 */
	public class AddressRequest {
		public String query;
		public List<Address> addresses;
		public boolean forceUpdate;
	}
}
