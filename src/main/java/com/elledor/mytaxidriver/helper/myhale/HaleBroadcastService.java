package com.elledor.mytaxidriver.helper.myhale;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.myhale.tripmessage.HaleTripMessage;
import com.elledor.mytaxidriver.modelLayer.enums.Extras;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives Hale broadcasts and queues them. It drops duplicates and incomplete trip messages,
 * tracks the hired, stopped and final state and forwards each message to the server.
 */
public class HaleBroadcastService extends BroadcastReceiver {

	/**
	 * Static, so all receiver instances share one FIFO queue.
	 */
	private static List<String> messageList = new ArrayList<String>();
	// Gson helps us parse data into java objects and vice versa
	private Gson gson = new Gson();
	/**
	 * Kept per instance, unlike the static queue and stop flag.
	 */
	private HaleMessageType haleMessageTypeOfMessageBefore = HaleMessageType.NONE;
	/**
	 * Set by a STOPPED message and consumed by the next final trip message.
	 */
	private static boolean haleStoppedStatusFlag = false;
	/**
	 * Stays null unless start() ran with the Hale flag on; the static senders then do nothing.
	 */
	private static HaleServiceI serviceHandler;

	/**
	 * This should be called at the start of the App. It checks whether this
	 * driver uses a Hale device.
	 */
	public static void start() {
		// Is this driver using a Hale device in his car?
		if (DependencyRegistry.getInstance().notNull()
				&& DependencyRegistry.getInstance().vars().isFlagMyHale()) {
			// Hale Service Messages
			serviceHandler = new HaleService();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// While the registry, rest, vars or the Hale flag is missing, messages are dropped rather
		// than queued.
		if (DependencyRegistry.getInstance().notNull()
				&& DependencyRegistry.getInstance().rest() != null
				&& DependencyRegistry.getInstance().vars() != null
				&& DependencyRegistry.getInstance().vars().isFlagMyHale()) {

			// get data directly from broadcast message
			String message = intent
					.getStringExtra("at.hale.cashregister.MyHaleMessage");
			Log.d("HaleBroadcast", "message string from broadcast: "
					+ message);

			// enable Heartbeat functionality for Hale BroadcastService
			if (DependencyRegistry.getInstance().vars().getHaleHeartbeat()) {
				DependencyRegistry.getInstance().haleHeartbeat()
						.receiveMessage(message);
			}

			// add message to queue
			messageList.add(message);
			// check and process queue
			checkQueue();
		}
	}

	/**
	 * Processes the oldest message first and calls itself until the queue is empty, one stack
	 * level per remaining message.
	 */
	public synchronized void checkQueue() {
		// A message equal to the last recorded one, or a trip message lacking a trip id or fare,
		// is removed from the queue without being sent.
		if (DependencyRegistry.getInstance().vars().isFlagMyHale()
				&& messageList.size() > 0) {

			// select older message in queue
			String message = messageList.get(0);

			// remove from queue
			messageList.remove(0);

			// verhindert ein doppeltes Verschicken derselben Message
			if (DependencyRegistry.getInstance().vars().getLastMyHaleString()
					.equals(message))
				return;

			// Ignore Missing Trip Id Messages
			if (isNonFinalTripMessage(message))
				return;

			String haleTripId = String.valueOf(DependencyRegistry.getInstance().vars().getHaleTripId());
			// A null job token becomes the text "null" here, not null.
			String haleJobToken = String.valueOf(DependencyRegistry.getInstance().vars().myHaleJobToken());
			String haleTripIdOfJobBefore = null;
			String haleJobTokenOfJobBefore = null;
			// Only recognized status and final trip messages are recorded as the last string
			// below. Errors, unknown messages and a HIRED held back by the token and screen check
			// are sent but not recorded, so an identical repeat is sent again.
			boolean alreadySent = false;

			// Handle Server Errors
			if (isError(message) != null) {
				// Send the trip id and job token of the job before along with
				// the error message
				haleTripIdOfJobBefore = String.valueOf(DependencyRegistry.getInstance().vars()
						.getHaleTripIdOfJobBefore());
				haleJobTokenOfJobBefore = String.valueOf(DependencyRegistry.getInstance().vars()
						.myHaleJobTokenOfJobBefore());

				// Handle Status Messages
			} else if (isHired(message)) {
				// Only start a new job if no trip token is set or screen 47
				// is not the current screen
				if (DependencyRegistry.getInstance().vars().getHaleTripToken() == null
						|| DependencyRegistry.getInstance().router().getCurrentScreen() != 47) {
					// When the previous type was not HIRED, handleIsHired starts a job and sends
					// the message itself, so the send below is skipped. A repeated HIRED is sent
					// below instead.
					alreadySent = haleMessageTypeOfMessageBefore != HaleMessageType.HIRED;
					handleIsHired(message, haleTripId, haleJobToken);
					DependencyRegistry.getInstance().vars().setLastMyHaleString(message);
				}
			} else if (isStopped(message)) {
				handleStopped();
				DependencyRegistry.getInstance().vars().setLastMyHaleString(message);
			} else if (isFinalTripMessage(message)) {
				handleFinalTrip(message);
				DependencyRegistry.getInstance().vars().setLastMyHaleString(message);
			} else if (isForHire(message)) {
				handleForHire(message);
				DependencyRegistry.getInstance().vars().setLastMyHaleString(message);
			}

			// send message to taxibutton server
			if (!alreadySent)
			DependencyRegistry.getInstance().rest().doIssueHaleCommunication(message, haleTripId,
					haleJobToken, haleTripIdOfJobBefore,
					haleJobTokenOfJobBefore);

			// recursive back-check
			if (messageList.size() > 0)
				checkQueue();
		}
	}

	/**
	 * Records the type only; the message itself is just forwarded to the server.
	 */
	private void handleForHire(String message) {
		haleMessageTypeOfMessageBefore = HaleMessageType.FOR_HIRE;
	}

	/**
	 * A job starts only on a change into HIRED; repeated HIRED messages leave the state unchanged.
	 */
	private void handleIsHired(String message, String haleTripId,
			String haleJobToken) {
		switch (haleMessageTypeOfMessageBefore) {
		case FINAL_TRIP:
		case STOPPED:
		case FOR_HIRE:
		case NONE:
			// TODO: Check error response from API and go to start job screen
			// again if error occured without starting a trip
			startNewJob(message, haleTripId, haleJobToken);
			haleMessageTypeOfMessageBefore = HaleMessageType.HIRED;
			break;
		case HIRED:
			break;
		}
	}

	private void handleStopped() {
		// Static, so it outlives this receiver instance until a final trip message consumes it.
		haleStoppedStatusFlag = true;
		haleMessageTypeOfMessageBefore = HaleMessageType.STOPPED;
	}

	private void handleFinalTrip(String message) {
		finishJob(message);
	}

	/**
	 * Nimmt ein eingehendes jsonformatiertes Hale string und prüft ob im
	 * JSON-Feld "error" ein String enthalten ist
	 * 
	 * @param message
	 *            Der eingehende und zu analysierende Datenstring
	 * @return Ich habe mich dazu entschieden, bei einem Error, einfach wieder
	 *         den ganze Error zuruckzugeben, damit derjenige, der dann
	 *         entsprechend darauf reagieren will oder muss, dafür Parameter
	 *         hatt. Wenn es kein Error ist, wird null zurückgegeben (;-)
	 */
	private HaleError isError(String message) {
		// Returns null both for messages without an error field and for text that fails to parse.
		try {
			HaleError error = gson.fromJson(message, HaleError.class);
			if (error.getError() != null) {
				return error;
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Nimmt ein eingehendes jsonformatiertes Hale string mit Status feld und
	 * prüft ob es "FOR_HIRE" ist. Ignoriere alle uns unbekannten Status.
	 * 
	 * @param message
	 *            Der eingehende und zu analysierende Datenstring
	 * @return Wenn es der Status "FOR_HIRE" enthält wird true sonst false
	 *         returniert
	 */
	private boolean isForHire(String message) {
		// Unparsable text counts as not FOR_HIRE; isHired and isStopped behave the same way.
		try {
			HaleStatus status = gson.fromJson(message, HaleStatus.class);
			if (("FOR_HIRE").equals(status.getStatus())) {
				return true;
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Nimmt ein eingehendes jsonformatiertes Hale string mit Status feld und
	 * prüft ob es "HIRED" ist. Ignoriere alle uns unbekannten Status.
	 * 
	 * @param message
	 *            Der eingehende und zu analysierende Datenstring
	 * @return Wenn es der Status "HIRED" enthält wird true sonst false
	 *         returniert
	 */
	private boolean isHired(String message) {
		try {
			HaleStatus status = gson.fromJson(message, HaleStatus.class);
			if (("HIRED").equals(status.getStatus())) {
				return true;
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Nimmt ein eingehendes jsonformatiertes Hale string mit Status feld und
	 * prüft ob es "STOPPED" ist. Ignoriere alle uns unbekannten Status.
	 * 
	 * @param message
	 *            Der eingehende und zu analysierende Datenstring
	 * @return Wenn es der Status "STOPPED" enthält wird true sonst false
	 *         returniert
	 */
	private boolean isStopped(String message) {
		try {
			HaleStatus status = gson.fromJson(message, HaleStatus.class);
			if (("STOPPED").equals(status.getStatus())) {
				return true;
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * True only for a trip object missing a trip id or fare. It is false without a trip object or
	 * on a parse failure.
	 */
	private boolean isNonFinalTripMessage(String message) {
		try {
			HaleTripMessage tripMessage = gson.fromJson(message,
					HaleTripMessage.class);
			if (tripMessage.getTrip() != null) {
				return (tripMessage.getTrip().getTripId() == null || tripMessage
						.getTrip().getFare() == null);
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * For messages with a trip object, this is the complement of isNonFinalTripMessage.
	 */
	private boolean isFinalTripMessage(String message) {
		try {
			HaleTripMessage tripMessage = gson.fromJson(message,
					HaleTripMessage.class);
			if (tripMessage.getTrip() != null) {
				return (tripMessage.getTrip().getTripId() != null && tripMessage
						.getTrip().getFare() != null);
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Records the message as the last string before sending, and passes no previous-job ids to the
	 * server.
	 */
	private void startNewJob(String message, String haleTripId,
			String haleJobToken) {

		Context context = DependencyRegistry.getInstance().context();

		Intent anIntent = new Intent("com.elledor.taxibutton.intent.action.HALEHIRED");
		context.sendBroadcast(anIntent);

		sendApphandlerMessage(true);

		DependencyRegistry.getInstance().vars().setLastMyHaleString(message);

		Log.d("HaleBroadcast", "broadcast from queue: " + message);

		DependencyRegistry.getInstance().rest().doIssueHaleCommunication(message, haleTripId,
				haleJobToken, null, null);
	}

	/**
	 * Sends a broadcast intent to notify TaxiButton that a trip was finished
	 * properly.
	 * 
	 * @param message
	 *            The message from Hale
	 */
	private void finishJob(String message) {
		// Do we have a stopping event for this trip?
		if (haleStoppedStatusFlag) {
			// Cleared first, so a later final trip message without a new STOPPED only updates the
			// type.
			haleStoppedStatusFlag = false;

			// Send message to TaxiButton to trigger UI behaviour
			Intent anIntent = new Intent("com.elledor.taxibutton.intent.action.HALEFINISHED");
			anIntent.putExtra(Extras.TRIP_INFO, message);
			DependencyRegistry.getInstance().context().sendBroadcast(anIntent);

			// Now, fetch some trip data to TaxiButton for storing the history
			try {
				String tripId = SimpleHaleParserKt.getField(message,"tripId");
				String fare = SimpleHaleParserKt.getField(message,"fare");
				String distance = SimpleHaleParserKt.getField(message,"distance");
				String extras = SimpleHaleParserKt.getField(message,"extras");

				// All three values are parsed before any setter runs, so a field that fails to
				// parse leaves every stored trip value unchanged.
				int nTripId = Integer.parseInt(tripId);
				int nFare = Integer.parseInt(fare);
				int nExtras = Integer.parseInt(extras);
				String token = DependencyRegistry.getInstance().vars().myHaleJobToken();
				DependencyRegistry.getInstance().vars().setHaleTripId(nTripId);
				DependencyRegistry.getInstance().vars().setHaleTripFare(nFare);
				DependencyRegistry.getInstance().vars().setHaleTripExtras(nExtras);
				DependencyRegistry.getInstance().vars().setHaleTripToken(token);
				
				// Distance is stored as received, without parsing.
				DependencyRegistry.getInstance().vars().setHaleTripDistance(distance);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else
			Log.d("Hale", "GetTripId");

		// Save the last message type
		haleMessageTypeOfMessageBefore = HaleMessageType.FINAL_TRIP;
	}

	/**
	 * Send apphandler message to service
	 * 
	 * @param appHandlerFlag
	 */
	public static void sendApphandlerMessage(boolean appHandlerFlag) {
		// Each static sender below does nothing unless the Hale flag is on and start() created the
		// service handler.
		if (DependencyRegistry.getInstance().vars().isFlagMyHale()) {
			if (serviceHandler != null) {
				serviceHandler.sendApphandlerMessage(appHandlerFlag);
			}
		}
	}

	/**
	 * send tripId and apphandler message to service
	 * 
	 * @param tripId
	 * @param appHandlerFlag
	 */
	public static void sendApphandlerMessage(int tripId, boolean appHandlerFlag) {
		if (DependencyRegistry.getInstance().vars().isFlagMyHale()) {
			if (serviceHandler != null) {
				serviceHandler.sendApphandlerMessage(tripId, appHandlerFlag);
			}
		}
	}

	/**
	 * Sends trip data to MyHale
	 * 
	 * @param properties
	 *            The string properties to be sent to the MyHale unit
	 */
	public static void sendTripData(String properties) {
		if (DependencyRegistry.getInstance().vars().isFlagMyHale()) {
			if (serviceHandler != null) {
				serviceHandler.sendTripProperties(properties);
			}
		}
	}

	/**
	 * start service flow message to service
	 * 
	 */
	public static void startServiceFlow() {
		if (DependencyRegistry.getInstance().vars().isFlagMyHale()) {
			if (serviceHandler != null) {
				serviceHandler.startServiceFlow();
			}
		}
	}

	/**
	 * get Hale status messsage to service
	 * 
	 */
	public static void getStatus() {
		if (DependencyRegistry.getInstance().vars().isFlagMyHale()) {
			if (serviceHandler != null) {
				serviceHandler.getStatus();
			}
		}
	}

	/**
	 * dummy Hale login messsage to service
	 * 
	 */
	public static void dummyLogin() {
		if (DependencyRegistry.getInstance().vars().isFlagMyHale()) {
			if (serviceHandler != null) {
				serviceHandler.dummyLogin();
			}
		}
	}

	/**
	 * Hale login messsage to service
	 * 
	 * @param driverId
	 *            Driver ID to Login with.
	 * @param driverPin
	 *            Driver PIN to Login with.
	 * @param staffId
	 *            Staff ID to Login with.
	 */
	public static void login(String driverId, String driverPin, String staffId) {
		if (DependencyRegistry.getInstance().vars().isFlagMyHale()) {
			if (serviceHandler != null) {
				serviceHandler.login(driverId, driverPin, staffId);
			}
		}
	}

	/**
	 * @param price
	 *            The price of the trip.
	 * @param type
	 *            The type of the trip details.
	 */
	public static void sendTripDetails(int price, int type) {
		if (DependencyRegistry.getInstance().vars().isFlagMyHale()) {
			if (serviceHandler != null) {
				serviceHandler.sendTripDetails(price, type);
			}
		}
	}

	/**
	 * Logout messsage to service
	 */
	public static void logout() {
		if (DependencyRegistry.getInstance().vars().isFlagMyHale()) {
			if (serviceHandler != null) {
				serviceHandler.logout();
			}
		}
	}

	/**
	 * Get Application Traits Message to Service
	 */
	public static void getAppTraits() {
		if (DependencyRegistry.getInstance().vars().isFlagMyHale()) {
			if (serviceHandler != null) {
				serviceHandler.getAppTraits();
			}
		}
	}

}
