package com.norlelix.depot;

/**
 * Holds the outcome of an upload: an error code, a message, a success flag and a storage-limit
 * flag, which start as 0, an empty string and false, with getters, setters and a readable
 * toString.
 */
public class UploadResult_dp {

	int CodeError = 0;
	String Message = "";
	boolean Success = false;
	boolean StorageLimitReached = false;

	public int getCodeError() {
		return CodeError;
	}

	public void setCodeError(int CodeError) {
		this.CodeError = CodeError;
	}

	public String getMessage() {
		return Message;
	}

	public void setMessage(String Message) {
		this.Message = Message;
	}

	public boolean getSuccess() {
		return Success;
	}

	public void setSuccess(boolean Success) {
		this.Success = Success;
	}

	public boolean getStorageLimitReached() {
		return StorageLimitReached;
	}

	public void setStorageLimitReached(boolean StorageLimitReached) {
		this.StorageLimitReached = StorageLimitReached;
	}

	@Override
	public String toString() {
		// The text is labelled UploadResult, not UploadResult_dp.
		return "UploadResult [CodeError=" + CodeError + ", Message=" + Message + ", Success=" + Success
				+ ", StorageLimitReached=" + StorageLimitReached + "]";
	}

}
