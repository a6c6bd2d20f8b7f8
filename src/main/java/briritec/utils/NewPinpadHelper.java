/*
 * Static helpers that drive a pinpad through the library's Pinpad object: screen setup, result
 * screens with beeps, card detection, key reads, PIN entry and a scrolling menu. Each method
 * blocks its caller, through SystemClock.sleep, polling loops or waits on listener callbacks.
 * readKey is the shared input step: it turns the pinpad's error code 8 into key 0, so the loops in
 * presentCard, confirm and select treat it as no key and poll again. User cancellation comes out
 * as TransactionCanceledException or TransactionAbortedException, and other device errors as
 * PinpadException.
 */
package briritec.utils;

import android.os.SystemClock;

import com.mirivo.pinpad.Pinpad;
import com.mirivo.pinpad.PinpadException;

import java.io.IOException;

import briritec.TransactionAbortedException;
import briritec.TransactionCanceledException;
import briritec.TransactionException;

public class NewPinpadHelper
{
	/**
	 * Bit flags that presentCard adds into its result, so 3 means both a swipe and an insertion
	 * were seen.
	 */
	public static final int CARD_NOT_PRESENT = 0;
	public static final int CARD_MS = 0x01;
	public static final int CARD_SC = 0x02;
	
	public static final void initScreen(Pinpad pinpad) throws IOException, PinpadException
	{
		pinpad.uiInitScreen();
		pinpad.uiKeyboardControl(false);
		// A display taller than 32 gets a four-line, 16-column text window; a smaller one gets two
		// lines.
		if (pinpad.getDisplayHeight() > 32)
			pinpad.uiOpenTextWindow(0, 0, 16, 4, 1, 0);
		else
			pinpad.uiOpenTextWindow(0, 0, 16, 2, 1, 0);
	}
	
	public static final void clearScreen(Pinpad pinpad) throws PinpadException, IOException
	{
		pinpad.sysStatusLine(false);
		pinpad.uiStopAnimation(-1);
		pinpad.uiFillScreen(0);
	}
	
	public static void beepSuccess(Pinpad pinpad) throws PinpadException, IOException
	{
		pinpad.sysBeep(5300, 500, 50);
		SystemClock.sleep(500);
	}
	
	public static void beepFailure(Pinpad pinpad) throws PinpadException, IOException
	{
		pinpad.sysBeep(2000, 100, 100);
		SystemClock.sleep(20);
		pinpad.sysBeep(2000, 100, 100);
		SystemClock.sleep(20);
		pinpad.sysBeep(2000, 100, 100);
		SystemClock.sleep(20);
		pinpad.sysBeep(2000, 100, 100);
		SystemClock.sleep(20);
		pinpad.sysBeep(2000, 100, 100);
		SystemClock.sleep(20);
	}
	
	public static void beepAttention(Pinpad pinpad) throws PinpadException, IOException
	{
		pinpad.sysBeep(2000, 250, 50);
		SystemClock.sleep(250);
	}
	
	public static final void showAborted(Pinpad pinpad) throws PinpadException, IOException
	{
		clearScreen(pinpad);
		pinpad.uiDrawString("");
		beepFailure(pinpad);
		SystemClock.sleep(1000);
		// After the message has been held for one second, restores the initScreen layout, so the
		// next screen starts from the same state.
		initScreen(pinpad);
	}
	
	public static final void showCanceled(Pinpad pinpad) throws PinpadException, IOException
	{
		clearScreen(pinpad);
		pinpad.uiDrawString("");
		beepFailure(pinpad);
		SystemClock.sleep(1000);
		initScreen(pinpad);
	}

	public static final void showSuccessful(Pinpad pinpad) throws PinpadException, IOException
	{
		clearScreen(pinpad);
		pinpad.uiDrawString("");
		beepSuccess(pinpad);
		SystemClock.sleep(1000);
		initScreen(pinpad);
	}
	
	public static final void showDenied(Pinpad pinpad) throws PinpadException, IOException
	{
		clearScreen(pinpad);
		pinpad.uiDrawString("");
		beepFailure(pinpad);
		SystemClock.sleep(1000);
		initScreen(pinpad);
	}
	
	public static final void showCustomMessage(Pinpad pinpad, String message) throws PinpadException, IOException
	{
		clearScreen(pinpad);
		pinpad.uiDrawString(""+ message);
		beepFailure(pinpad);
		SystemClock.sleep(1000);
		initScreen(pinpad);
	}
	
	/**
	 * Unlike the other show methods, it neither beeps, waits nor calls initScreen, and leaves the
	 * screen for the caller to redraw.
	 */
	public static final void showBusy(Pinpad pinpad) throws PinpadException, IOException
	{
		clearScreen(pinpad);
		pinpad.uiDrawString("");
	}
	
	public static final boolean isCardAvailable(Pinpad pinpad) throws PinpadException, IOException
	{
		boolean result = false;
		
		try
		{
			pinpad.scCheckCard(0);
			result = true;
		}
		catch (PinpadException e)
		{
			// error code 8: no card answered in time
			if (e.getErrorCode() != 8)
				throw e;
		}
		
		return result;
	}
	
	public static final int readKey(Pinpad pinpad) throws PinpadException, IOException
	{
		int key = 0;
        // Keys are enabled on every call because initScreen turns the keyboard off.
        pinpad.uiKeyboardControl(true);
		try
		{
			key = pinpad.uiReadKey();
		}
		catch (PinpadException e)
		{
			// error code 8: no key pressed in time
			if (e.getErrorCode() != 8)
				throw e;
		}
		
		return key;
	}
	
	public static final void enterPin(Pinpad pinpad, String amount) throws PinpadException, IOException,
			TransactionCanceledException, TransactionAbortedException
	{
		// -1 until the pinpad reports, which may be before this thread waits
		final int[] result = {-1};		
		
		// The while loop on -1 below makes a notify that comes before this thread waits harmless.
		pinpad.uiEnterPinAsync(
				0, 
				1, 
				20, 
				'*', 
				amount + "\nEnter PIN:", 
				new Pinpad.PINEntryCompleteListener()
		{
			@Override
			public void onPINEntryComplete(int statusCode)
			{
				result[0] = statusCode;
				synchronized (result)
				{
					result.notify();
				}
			}
		});
		
		synchronized (result)
		{
			try
			{
				// An interrupt ends the wait with no status, which leaves -1, and the default
				// branch below then throws PinpadException(-1).
				while (result[0] == -1)
					result.wait();
			}
			catch (InterruptedException e) {}
		}
		
		if (result[0] != 0)
		{
			switch (result[0])
			{
			case 9:
				throw new TransactionCanceledException("PIN timeout");
			case 18:
				throw new TransactionCanceledException("PIN canceled");
			default:
				throw new PinpadException(result[0]);
			}
		}
	}

	public static final int presentCard(Pinpad pinpad) throws PinpadException, IOException, TransactionException
	{
		// Starts by waiting for any card already in the reader to be taken out, so that card is
		// not reported as newly presented.
		removeCard(pinpad);
		clearScreen(pinpad);

		pinpad.uiDrawString("");
		pinpad.scInit(0, 5, 0);
		pinpad.msStart();

		final int[] result = {0};
		
		pinpad.setMagstripeListener(new Pinpad.MagstripeListener()
		{
			@Override
			public void onMagstripeRead()
			{
				System.out.println("Magstripe card is read");
				synchronized (result)
				{
					// Adds rather than sets, so a swipe and an insertion together give CARD_MS +
					// CARD_SC = 3.
					result[0] += CARD_MS;
					result.notify();
				}
			}
		});
		
		pinpad.setSmartCardListener(new Pinpad.SmartCardListener()
		{
			@Override
			public void onSmartCardRemoved()
			{
				System.out.println("Smart card is removed");
			}
			
			@Override
			public void onSmartCardInserted()
			{
				System.out.println("Smart card is inserted");
				synchronized (result)
				{
					result[0] += CARD_SC;
					result.notify();
				}
			}
		});
		
		// Each pass first polls the keyboard, then waits up to 100 ms for a card event. A notify
		// that comes while readKey runs is not lost, because the loop condition reads result[0]
		// directly.
		do
		{
			// 67: cancel key
			if (readKey(pinpad) == 67)
			{
				pinpad.setMagstripeListener(null);
				pinpad.setSmartCardListener(null);
				throw new TransactionCanceledException("Transaction is canceled by user");
			}

			synchronized (result)
			{
				try { result.wait(100); } catch (InterruptedException e) {}
			}
			
			// After a swipe, waits a further 200 ms so an insertion that follows can still be
			// added; for example, a swipe followed by a chip insertion within that window returns
			// 3.
			if ((result[0] & CARD_MS) != 0)
			{
				synchronized (result)
				{
					try { result.wait(200); } catch (InterruptedException e) {}
				}
			}
		}
		while (result[0] == 0);
		
		pinpad.setMagstripeListener(null);
		pinpad.setSmartCardListener(null);
		return result[0];
	}
	
	public static final void removeCard(Pinpad pinpad) throws PinpadException, IOException
	{
		pinpad.scInit(0, 5, 0);
		// Prompts, then beeps every 250 ms until isCardAvailable turns false; returns at once when
		// no card is present.
		if (isCardAvailable(pinpad))
		{
			clearScreen(pinpad);
			pinpad.uiDrawString("");
			do
			{
				beepAttention(pinpad);
			}
			while (isCardAvailable(pinpad));
		}
	}
	
	public static final void otherCard(Pinpad pinpad) throws PinpadException, IOException
	{
		pinpad.scInit(0, 5, 0);
		if (isCardAvailable(pinpad))
		{
			clearScreen(pinpad);
			pinpad.uiDrawString("");
			do
			{
				beepAttention(pinpad);
			}
			while (isCardAvailable(pinpad));
		}
	}
	
	public static final boolean confirm(Pinpad pinpad, String string) throws PinpadException, IOException
	{
		boolean result = false;
		
		clearScreen(pinpad);
		pinpad.uiDrawString(""+ string);
		
		int key;
		while (true)
		{
			// Keys other than OK and cancel, including 0 for no key, are ignored with a 100 ms
			// pause.
			key = readKey(pinpad);
			// 65: OK key, 67: cancel key
			if (key == 65)
			{
				result = true;
                break;
			}
			else if (key == 67)
			{
				result = false;
                break;
			}
			
			SystemClock.sleep(100);
		}
		
		return result;
	}
	
	public static final int select(Pinpad pinpad, String[] items)
			throws PinpadException, IOException, TransactionAbortedException
	{
		final int lines = pinpad.getDisplayHeight() > 32 ? 3 : 1;
		int first = 0;
		int selected = 0;
		boolean invalidate = true;
		
		pinpad.sysStatusLine(false);
		pinpad.uiStopAnimation(-1);

		while (true) 
		{
			if (invalidate)
			{
				String line = "";
				// Draws items[first .. first+lines-1], each padded and cut to 16 characters so it
				// fills one 16-column row; unselected items are shifted right by one space.
				for (int i = first; i < first + lines && i < items.length; i++)
				{
					if (i == selected)
						line += StringUtils.padRight("" + items[i], 16, ' ').substring(0, 16);
					else
						line += StringUtils.padRight(" " + items[i], 16, ' ').substring(0, 16);
				}

				pinpad.uiFillScreen(0);
				pinpad.uiDrawString(line);
				
				invalidate = false;
			}
			int key = readKey(pinpad);
			switch (key) 
			{
			// With 5 items and 3 lines, moving up from selected 1 with first 1 gives selected 0,
			// and first > selected scrolls first back to 0; at the top, up changes nothing but
			// still redraws.
			case 97: // up key
				if (selected > 0)
					selected--;
				
				if (first > selected)
					first--;
				
				invalidate = true;
				break;
				
			// With 5 items and 3 lines, moving down from selected 2 with first 0 gives selected 3;
			// 3 - 0 >= 3 moves first to 1, which shows items 1 to 3.
			case 98: // down key
				if (selected < (items.length - 1))
					selected++;
				
				if ((selected - first) >= lines)
					first++;
				
				invalidate = true;
				break;
				
			case 65: // OK key
				return selected;
				
			case 67: // cancel key
				throw new TransactionAbortedException("Selection is canceled by user");
					
			default: 
				SystemClock.sleep(100);
				break;
			}
		}
	}
}
