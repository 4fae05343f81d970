/*
 * Builds the binary request frames sent to a controller. Every method writes the same header: a
 * pattern byte chosen per request type, a total-length byte, a zero destination byte, and the
 * decimal deviceID string parsed and split into low and high bytes. The body follows, then the
 * frame is copied into a buffer two bytes longer and both arrays are handed to
 * HMUtils.getCRCString; the comments reserve those trailing bytes for the CRC. The class keeps no
 * state, so calls can come in any order.
 */
package com.zenletro.engineroom.heatmiserneoss.dataobjects;

import com.zenletro.engineroom.heatmiserneoss.tools.HMUtils;

public class HMFrameFactory {
	
	// =====================================================================================================================
	public byte[] createMultiWriteFrameForMCBData(int mcbCount,
			int sizeofCommand, 
			String deviceID, 
			int address, 
			byte[] command,
			int[] streamIDs,
			byte[] command2,
			int address2,
			int sizeofCommand2){
		/*
		 * Writes the same command (and optionally a second one) to several devices in one frame
		 */
		
		byte[] tempStorage = new byte[8+(4*(mcbCount)) + ((sizeofCommand*mcbCount) + ((command2!=null)?(4*mcbCount):0)) + ((command2!=null)?(sizeofCommand2*mcbCount):0)];
		
		//1
		tempStorage[0] = Integer.valueOf(168).byteValue(); // pattern
		//2
		tempStorage[1] = Integer.valueOf(10+(4*(mcbCount)) + ((sizeofCommand*mcbCount) + ((command2!=null)?(4*mcbCount):0)) + ((command2!=null)?(sizeofCommand2*mcbCount):0)).byteValue(); // pattern length
		//3
		tempStorage[2] = Integer.valueOf(0).byteValue(); //dest_ID
		//4
		tempStorage[3] = Integer.valueOf(deviceID).byteValue(); //device_ID
		// The device ID goes out low byte first: "300" gives 44 at index 3 and 1 at index 4; a
		// non-numeric string makes Integer.valueOf throw NumberFormatException.
		tempStorage[4] = Integer.valueOf(Integer.valueOf(deviceID)/256).byteValue(); //device_ID
		//5
		tempStorage[5] = Integer.valueOf((mcbCount)+((command2!=null)?mcbCount:0)).byteValue(); //number of commands
		
		//six onwards
		int step= 6;
		
		// Each device gets its own entry: stream ID, address low and high bytes, command size,
		// then the command bytes; streamIDs must hold at least mcbCount values and command at
		// least sizeofCommand bytes, or this throws ArrayIndexOutOfBoundsException.
		for(int i=0;i<mcbCount;i++){
			tempStorage[step] = Integer.valueOf(streamIDs[i]).byteValue(); //HW_ID
			step++;
			
			tempStorage[step] = Integer.valueOf(address).byteValue(); //address
			step++;
			tempStorage[step] = Integer.valueOf(address/256).byteValue(); //address
			step++;
			
			tempStorage[step] = Integer.valueOf(sizeofCommand).byteValue(); //size of command
			step++;
			
			for(int j=0;j<sizeofCommand; j++){ //command to perform
				tempStorage[step] = Integer.valueOf(command[j]).byteValue();
				step++;
			}
			// The second command is written right after the first for the same device, so entries
			// interleave as device 0 command 1, device 0 command 2, device 1 command 1, and index
			// 5 counts both.
			if(command2!=null){
				tempStorage[step] = Integer.valueOf(streamIDs[i]).byteValue(); //HW_ID
				step++;
				
				tempStorage[step] = Integer.valueOf(address2).byteValue(); //address
				step++;
				tempStorage[step] = Integer.valueOf(address2/256).byteValue(); //address
				step++;
				
				tempStorage[step] = Integer.valueOf(sizeofCommand2).byteValue(); //size of command
				step++;
				
				for(int j=0;j<sizeofCommand2; j++){ //command to perform
					tempStorage[step] = Integer.valueOf(command2[j]).byteValue();
					step++;
				}
			}
			
		}

		// Sized to match the length byte: with mcbCount 2, sizeofCommand 1 and no second command,
		// that is 10 + 8 + 2 = 20, two more than tempStorage; byteValue keeps only the low 8 bits,
		// so a total above 255 wraps in the length byte.
		byte[] finalBuffer = new byte[(4*(mcbCount)) + ((sizeofCommand*mcbCount) + ((command2!=null)?(4*mcbCount):0)) + ((command2!=null)?(sizeofCommand2*mcbCount):0) + 10];
		System.arraycopy(tempStorage, 0, finalBuffer, 0, tempStorage.length);
		
		// Both arrays go to the CRC helper after the copy; the last two bytes of finalBuffer are
		// the only ones not filled from tempStorage.
		HMUtils.getCRCString(tempStorage, finalBuffer);
		
		return finalBuffer;
	}

	// =====================================================================================================================
	public byte[] createWriteFrameForMCBData(int bufferSize, String deviceID, int code, byte[] message, String streamId){
		/**
		 * Creates a binary message
		 * Give Space for buffer ...
		 * Must include CRC and End of Frame
		 */

		byte[] tempStorage = new byte[bufferSize+10];

		//1
		tempStorage[0] = Integer.valueOf(168).byteValue(); // pattern
		//2
		tempStorage[1] = Integer.valueOf(bufferSize+12).byteValue(); // pattern length
		//3
		tempStorage[2] = Integer.valueOf(0).byteValue(); //dest_ID
		//4
		tempStorage[3] = Integer.valueOf(deviceID).byteValue(); //device_ID
		tempStorage[4] = Integer.valueOf(Integer.valueOf(deviceID)/256).byteValue(); //device_ID

		//5
		tempStorage[5] = Integer.valueOf(1).byteValue(); //number of commands

		// streamId is parsed as a decimal string, so a non-number throws NumberFormatException.
		tempStorage[6] = Integer.valueOf(streamId).byteValue(); //stream ID
		// The address is split low byte first: code 300 gives 44 then 1.
		tempStorage[7] = Integer.valueOf(code).byteValue(); //address
		tempStorage[8] = Integer.valueOf(code/256).byteValue();

		//Size of acutal msg
		tempStorage[9] = Integer.valueOf(bufferSize).byteValue();

		//next - actual msg
		int i = 10;
		// Copies exactly bufferSize bytes, so message must be at least that long.
		for(int j=0;j<bufferSize;j++){
			tempStorage[i] = Integer.valueOf(message[j]).byteValue();
			i++;

		}

		// Two bytes past the body; with bufferSize 1 this is 13, matching the bufferSize + 12
		// written at index 1.
		byte[] finalBuffer = new byte[bufferSize+12];
		System.arraycopy(tempStorage, 0, finalBuffer, 0, tempStorage.length);

		HMUtils.getCRCString(tempStorage, finalBuffer);

		return finalBuffer;
	}

	// =====================================================================================================================
	public byte[] createWriteFrameForData(int bufferSize, String deviceID, int code, byte[] message){
		/**
		 * Creates a binary message
		 * Give Space for buffer ...
		 * Must include CRC and End of Frame
		 */

		byte[] tempStorage = new byte[bufferSize+9];

		//1
		tempStorage[0] = Integer.valueOf(163).byteValue(); // pattern
		//2
		tempStorage[1] = Integer.valueOf(bufferSize+11).byteValue(); // pattern length
		//3
		tempStorage[2] = Integer.valueOf(0).byteValue(); //dest_ID
		//4
		tempStorage[3] = Integer.valueOf(deviceID).byteValue(); //device_ID
		// Unlike the MCB variant this frame has no stream ID: index 5 is a fixed 1, the address
		// sits at 6 and 7 and the body starts at 9, so each offset is one lower and the total is
		// bufferSize + 11.
		tempStorage[4] = Integer.valueOf(Integer.valueOf(deviceID)/256).byteValue(); //device_ID

		//5
		tempStorage[5] = Integer.valueOf(1).byteValue(); //HW_ID

		tempStorage[6] = Integer.valueOf(code).byteValue(); //address
		tempStorage[7] = Integer.valueOf(code/256).byteValue();

		//Size of acutal msg
		tempStorage[8] = Integer.valueOf(bufferSize).byteValue();

		//next - actual msg
		int i = 9;
		for(int j=0;j<bufferSize;j++){
			tempStorage[i] = Integer.valueOf(message[j]).byteValue();
			i++;

		}

		// With bufferSize 2 the frame is 13 bytes, the value written at index 1.
		byte[] finalBuffer = new byte[bufferSize+11];
		System.arraycopy(tempStorage, 0, finalBuffer, 0, tempStorage.length);

		HMUtils.getCRCString(tempStorage, finalBuffer);

		return finalBuffer;
	}

	// =====================================================================================================================
	public byte[] createHistoryRequest(String deviceID, String historyCode){
		/**
		 * History request message
		 */

		//delimiter
		byte[] tempStorage = new byte[7];
		// This uses the same 149 pattern and 9-byte length as createDCBRequestFrameForBaseStats;
		// the two differ only at index 5, which holds historyCode here, so historyCode "0" yields
		// an identical frame.
		tempStorage[0] = Integer.valueOf(149).byteValue(); // pattern
		//1
		tempStorage[1] = Integer.valueOf(9).byteValue(); // pattern length
		//2
		tempStorage[2] = Integer.valueOf(0).byteValue(); //dest_ID
		//3
		tempStorage[3] = Integer.valueOf(deviceID).byteValue(); //device_ID
		tempStorage[4] = Integer.valueOf(Integer.valueOf(deviceID)/256).byteValue(); //device_ID
		//4
		tempStorage[5] = Integer.valueOf(historyCode).byteValue(); //HW_ID
		tempStorage[6] = Integer.valueOf(0).byteValue(); //HW_ID
		//7 + 8 for CRC
		byte[] finalBuffer = new byte[9];
		System.arraycopy(tempStorage, 0, finalBuffer, 0, tempStorage.length);

		HMUtils.getCRCString(tempStorage, finalBuffer);

		return finalBuffer;
	}

	// =====================================================================================================================
	public byte[] createDCBRequestFrameForNetStat(String deviceID, String HWID){
		/*
		 * Request Network Status
		 */
		byte[] tempStorage = new byte[6];
		// For the same arguments this gives the same bytes as createDCBRequestFrameForMCU: pattern
		// 152, length 8, and HWID parsed into index 5.
		tempStorage[0] = Integer.valueOf(152).byteValue(); // pattern
		//1
		tempStorage[1] = Integer.valueOf(8).byteValue(); // pattern length
		//2
		tempStorage[2] = Integer.valueOf(0).byteValue(); //dest_ID
		//3
		tempStorage[3] = Integer.valueOf(deviceID).byteValue(); //device_ID
		tempStorage[4] = Integer.valueOf(Integer.valueOf(deviceID)/256).byteValue(); //device_ID
		//4
		tempStorage[5] = Integer.valueOf(HWID).byteValue(); //HW_ID

		// Six header bytes plus two, matching the length of 8 at index 1.
		byte[] finalBuffer = new byte[8];
		System.arraycopy(tempStorage, 0, finalBuffer, 0, tempStorage.length);

		HMUtils.getCRCString(tempStorage, finalBuffer);

		return finalBuffer;
	}


	// =====================================================================================================================
	public byte[] createDCBRequestFrameForBaseStats(String deviceID){
		/*
		 * Request the DCB's basic information
		 */
		
		byte[] tempStorage = new byte[7];
		// Indexes 5 and 6 are both zero, whereas createHistoryRequest puts its code at 5.
		tempStorage[0] = Integer.valueOf(149).byteValue(); // pattern
		//1
		tempStorage[1] = Integer.valueOf(9).byteValue(); // pattern length
		//2
		tempStorage[2] = Integer.valueOf(0).byteValue(); //dest_ID
		//3
		tempStorage[3] = Integer.valueOf(deviceID).byteValue(); //device_ID
		tempStorage[4] = Integer.valueOf(Integer.valueOf(deviceID)/256).byteValue(); //device_ID
		//4
		tempStorage[5] = Integer.valueOf(0).byteValue(); //HW_ID
		tempStorage[6] = Integer.valueOf(0).byteValue(); //HW_ID
		//7 + 8 for CRC
		byte[] finalBuffer = new byte[9];
		System.arraycopy(tempStorage, 0, finalBuffer, 0, tempStorage.length);

		HMUtils.getCRCString(tempStorage, finalBuffer);

		return finalBuffer;
	}


	// =====================================================================================================================
	public byte[] createDCBRequestFrameForMCU(String deviceID, String HWID){
		/*
		 * Request DCB Configuration
		 */
		
		byte[] tempStorage = new byte[6];
		tempStorage[0] = Integer.valueOf(152).byteValue(); // pattern
		//1
		tempStorage[1] = Integer.valueOf(8).byteValue(); // pattern length
		//2
		tempStorage[2] = Integer.valueOf(0).byteValue(); //dest_ID
		//3
		tempStorage[3] = Integer.valueOf(deviceID).byteValue(); //device_ID
		tempStorage[4] = Integer.valueOf(Integer.valueOf(deviceID)/256).byteValue(); //device_ID
		//4
		tempStorage[5] = Integer.valueOf(HWID).byteValue(); //HW_ID

		byte[] finalBuffer = new byte[8];
		System.arraycopy(tempStorage, 0, finalBuffer, 0, tempStorage.length);

		HMUtils.getCRCString(tempStorage, finalBuffer);

		return finalBuffer;
	}

	// =====================================================================================================================
	public byte[] createDCBRequestFrameForWIFIStat(String deviceID){
		/*
		 * Request frame for a WiFi stat
		 */
		byte[] tempStorage = new byte[9];
		// Pattern 147 is followed by zero bytes at 5 and 6 and 255 at 7 and 8; byteValue stores
		// each 255 as -1, with the bit pattern unchanged.
		tempStorage[0] = Integer.valueOf(147).byteValue(); // pattern
		//1
		tempStorage[1] = Integer.valueOf(11).byteValue(); // pattern length
		//2
		tempStorage[2] = Integer.valueOf(0).byteValue(); //dest_ID
		//3
		tempStorage[3] = Integer.valueOf(deviceID).byteValue(); //device_ID
		tempStorage[4] = Integer.valueOf(Integer.valueOf(deviceID)/256).byteValue(); //device_ID
		//4
		tempStorage[5] = Integer.valueOf(0).byteValue(); //HW_ID
		tempStorage[6] = Integer.valueOf(0).byteValue(); //HW_ID
		//5 -6
		tempStorage[7] = Integer.valueOf(255).byteValue(); //We send byte 255
		tempStorage[8] = Integer.valueOf(255).byteValue();

		// Nine frame bytes plus two, matching the 11 at index 1.
		byte[] finalBuffer = new byte[11];
		System.arraycopy(tempStorage, 0, finalBuffer, 0, tempStorage.length);

		HMUtils.getCRCString(tempStorage, finalBuffer);

		return finalBuffer;
	}

	// =====================================================================================================================
	public byte[] createGlobalAwayFrame(String deviceID, int state){
		/* 
		 * Sets the global away state, 01 is ON, 00 is OFF
		 *  */
		byte[] tempStorage = new byte[11];
		// Laid out exactly as createWriteFrameForMCBData with bufferSize 1, streamId "0", code 5
		// and message {state}: one command, stream 0, address 5, one data byte.
		tempStorage[0] = Integer.valueOf(168).byteValue(); // pattern
		//1
		tempStorage[1] = Integer.valueOf(13).byteValue(); // pattern length
		//2
		tempStorage[2] = Integer.valueOf(0).byteValue(); //dest_ID
		//3
		tempStorage[3] = Integer.valueOf(deviceID).byteValue(); //device_ID
		tempStorage[4] = Integer.valueOf(Integer.valueOf(deviceID)/256).byteValue(); //device_ID
		
		tempStorage[5] = Integer.valueOf(1).byteValue(); //number of commands
		tempStorage[6] = Integer.valueOf(0).byteValue();
		tempStorage[7] = Integer.valueOf(5).byteValue(); //address
		tempStorage[8] = Integer.valueOf(0).byteValue(); //address
		tempStorage[9] = Integer.valueOf(1).byteValue(); //length of data
		//end = 0 when off or 1 when on
		tempStorage[10] = Integer.valueOf(state).byteValue();

		// Only the low 8 bits of state reach the frame, so 0 and 1 pass unchanged.
		byte[] finalBuffer = new byte[13];
		System.arraycopy(tempStorage, 0, finalBuffer, 0, tempStorage.length);

		HMUtils.getCRCString(tempStorage, finalBuffer);

		return finalBuffer;
	}

}
