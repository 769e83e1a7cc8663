/*
 * Plain holder for the outcome of an upload: an error code, a message, a success flag and a
 * storage-limit flag. They start at 0, "", false and false, and toString prints all four in one
 * line.
 */
package com.norlelix.alerterh;

public class UploadResult{

	int CodeError = 0;
	public int getCodeError() {
		return CodeError;
	}
	public void setCodeError(int codeError) {
		CodeError = codeError;
	}
	public String getMessage() {
		return Message;
	}
	public void setMessage(String message) {
		Message = message;
	}
	public boolean getSuccess() {
		return Success;
	}
	public void setSuccess(boolean success) {
		Success = success;
	}
	public boolean getStorageLimitReached() {
		return StorageLimitReached;
	}
	public void setStorageLimitReached(boolean storageLimitReached) {
		StorageLimitReached = storageLimitReached;
	}


	String Message = "";
	boolean Success = false;
	boolean StorageLimitReached = false;

	@Override
	public String toString() {
		return "UploadResult [CodeError=" + CodeError + ", Message=" + Message
				+ ", Success=" + Success + ", StorageLimitReached="
				+ StorageLimitReached + "]";
	}

}
