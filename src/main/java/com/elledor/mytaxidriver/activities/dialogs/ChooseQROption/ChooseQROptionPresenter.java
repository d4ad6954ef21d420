/*
 * Holds the QR options shown by ChooseQROptionActivity, addressed by row index. The list
 * constructor keeps the caller's list itself, not a copy; the map constructor orders options by
 * the map's key iteration. getElements builds a new list of the values in that same order.
 */
package com.elledor.mytaxidriver.activities.dialogs.ChooseQROption;

import java.util.ArrayList;
import java.util.Map;

public class ChooseQROptionPresenter {
	private final ArrayList<QROption> options;

	public ChooseQROptionPresenter(ArrayList<QROption> qrOptionsInput) {
		this.options = qrOptionsInput;
	}

	public ChooseQROptionPresenter(Map<String, String> qrOptionsInput) {
		this.options = new ArrayList<>();
		for (String qrKey : qrOptionsInput.keySet()) {
			this.options.add(new QROption(qrKey, qrOptionsInput.get(qrKey)));
		}
	}

	public int getNumberOfElements() {
		return options.size();
	}

	public QROption getElement(int index) {
		return options.get(index);
	}

	public ArrayList<String> getElements() {
		ArrayList<String> outputStrings = new ArrayList<>();
		for (QROption option : options) {
			outputStrings.add(option.value);
		}
		return outputStrings;
	}

}
