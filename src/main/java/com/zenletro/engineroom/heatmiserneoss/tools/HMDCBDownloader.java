package com.zenletro.engineroom.heatmiserneoss.tools;

import com.zenletro.engineroom.heatmiserneoss.HMPairingActivity;
import com.zenletro.engineroom.heatmiserneoss.networking.HMNetworkCall;

import java.util.HashMap;

/**
 * Carries an HMNetworkCall to the current hub through the cloud: its frame goes out as hex, and
 * the reply text goes to the call's dataUpdate when it has one.
 */
public class HMDCBDownloader {

	public void download(String path, final HMNetworkCall call) {
		final HashMap<String, String> fields = HMUtils.standardFields();
		fields.put("device_id", HMStatics.device_id);
		StringBuilder hex = new StringBuilder();
		// A null frame is sent as an empty field.
		if (call.frame != null) {
			for (byte b : call.frame) {
				// Two uppercase hex digits per byte. For example, bytes 0x0A and (byte) 0xFF give
				// "0AFF", because %X treats a byte as unsigned.
				hex.append(String.format("%02X", b));
			}
		}
		fields.put("frame", hex.toString());
		new HMUtils.PostTask() {
			@Override
			String post() throws Exception {
				return HMPairingActivity.performPostCall("https://hub.example/hm_send_frame", fields);
			}

			@Override
			void reply(String result) {
				// Without a dataUpdate the reply is dropped. A failed post arrives as "".
				if (call.dataUpdate != null) {
					call.dataUpdate.event(result);
				}
			}
		}.execute();
	}
}
