/*
 * Extends the pinpad library's Pinpad over the given streams. It passes initial EMV application
 * processing straight to the base class and keeps an integer status code that its setter stores
 * and returns.
 */
package briritec;

import com.mirivo.pinpad.Pinpad;
import com.mirivo.pinpad.PinpadException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CustomPinpad extends Pinpad {

	private int statusCode;

	public CustomPinpad(InputStream is, OutputStream os) {
		super(is, os);
		
	}

	@Override
	public void emvInitialAppProcessing(byte[] updatedPdol) throws PinpadException, IOException {
		super.emvInitialAppProcessing(updatedPdol);
		if(emvGetLastStatus()==0){

		}
	}

	public int setEMVStatusCode(int code){
           statusCode=code;
		return statusCode;
	}
}
