/*
 * Provides the language and stream-number side of the audio control, leaving the actual selection
 * and the current stream number to subclasses. Every query first rebuilds the list of audio
 * components from the current title through getCurrentAudioComponents, then scans that list.
 * Language selection maps a language to a component's stream number and passes it to the
 * subclass's selectStreamNumber. Language lookups for the current stream go the other way, from
 * the stream number to the first component that carries it.
 */
package com.philips.bluray.media.controls;

import com.philips.bluray.logger.Log;
import com.philips.bluray.media.support.player.Handler;
import com.philips.bluray.ti.SIUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.tv.service.navigation.StreamType;

import org.bluray.media.AudioControl;
import org.bluray.media.StreamNotAvailableException;
import org.bluray.ti.TitleComponent;
import org.davic.media.LanguageNotAvailableException;
import org.davic.media.NotAuthorizedException;

public abstract class AudioControlImpl extends GenericControl implements AudioControl
{
	/**
	 * Passed as the stream number when the default language is selected; the firmware then picks
	 * the stream, whose language is returned.
	 */
	private static final int DEFAULT_AUDIO_STREAM = 0xff;

	protected AudioControlImpl(Handler handler)
	{
		super(handler);
	}

	/**
	 * @see org.bluray.media.AudioControl#listAvailableLanguages()
	 */
	public String[] listAvailableLanguages()
	{
		// Keeps the order of first appearance, skips empty languages and drops repeats, e.g.
		// components "eng", "", "eng", "fra" give {"eng", "fra"}.
		List languages = new ArrayList();
		for (Iterator iterator = getCurrentAudioComponents().iterator();
			iterator.hasNext();)
		{
			TitleComponent component = (TitleComponent) iterator.next();

			String lang = component.getAssociatedLanguage();

			if (!"".equals(lang))
			{
				if (!languages.contains(lang))
				{
					languages.add(lang);
				}
			}
		}
		return (String[])languages.toArray(new String[languages.size()]);
	}

	/**
	 * @see org.bluray.media.AudioControl#selectLanguage(String)
	 */
	public void selectLanguage(String lang)
		throws LanguageNotAvailableException, NotAuthorizedException
	{
		for (Iterator iterator = getCurrentAudioComponents().iterator();
			iterator.hasNext();)
		{
			TitleComponent component = (TitleComponent) iterator.next();
			// A null lang matches nothing here, so the method ends with
			// LanguageNotAvailableException.
			if (component.getAssociatedLanguage().equals(lang))
			{
				try
				{
					// The first matching component whose stream can be selected wins; if selection
					// fails, the error is logged and the scan goes on to the next component with
					// the same language.
					selectStreamNumber(component.getStreamNumber());
					return;
				}
				catch (StreamNotAvailableException e)
				{
					Log.error(this.getClass().toString(), e, "Audio stream with requested language is not available.");
				}
			}
		}

		// Reached only when no component matched or every matching stream failed to select.
		throw new LanguageNotAvailableException("Audio Language not found in the current service list");
	}

	/**
	 * @see org.bluray.media.AudioControl#getCurrentLanguage()
	 */
	public String getCurrentLanguage()
	{
		int streamNumber = getCurrentStreamNumber();
		// Only 1 to 255 are looked up; 0 or a negative number gives null, while a number no
		// component carries gives "" from getComponentLanguage.
		if ((streamNumber >= 0x01) && (streamNumber <= 255))
		{
			return getComponentLanguage(streamNumber);
		}
		return null;
	}

	/**
	 * @see org.bluray.media.AudioControl#selectDefaultLanguage()
	 */
	public String selectDefaultLanguage() throws NotAuthorizedException
	{
		try
		{
			selectStreamNumber(DEFAULT_AUDIO_STREAM);
		}
		catch (StreamNotAvailableException e)
		{
			// Any unavailable default stream is reported to the caller as a
			// NotAuthorizedException.
			throw new NotAuthorizedException("Default language selection not authorized");
		}
		// Returns the language of whatever stream the subclass reports after the selection, not a
		// value from the selection itself.
		return getCurrentLanguage();
	}

	/**
	 * @see org.bluray.media.AudioControl#selectStreamNumber(int)
	 */
	public abstract void selectStreamNumber(int streamNumber)
		throws StreamNotAvailableException;

	/**
	 * @see org.bluray.media.AudioControl#listAvailableStreamNumbers()
	 */
	public int[] listAvailableStreamNumbers()
	{
		ArrayList streamNumbers = new ArrayList();

		for (Iterator iterator = getCurrentAudioComponents().iterator();
			iterator.hasNext();)
		{
			TitleComponent component = (TitleComponent) iterator.next();

			Integer streamNumber = new Integer(component.getStreamNumber());

			// Integer equality removes repeats while keeping first-seen order, e.g. streams 1, 2,
			// 1 give {1, 2}.
			if (!streamNumbers.contains(streamNumber))
			{
				streamNumbers.add(streamNumber);
			}
		}

		int[] result = new int[streamNumbers.size()];
		Object[] array = streamNumbers.toArray();
		for (int i = 0; i < array.length; i++)
		{
			result[i] = ((Integer)array[i]).intValue();
		}
		return result;
	}

	/**
	 * @see org.bluray.media.AudioControl#getCurrentStreamNumber()
	 */
	public abstract int getCurrentStreamNumber();

	private String getComponentLanguage(int streamNumber)
	{
		for (Iterator iterator = getCurrentAudioComponents().iterator();
			iterator.hasNext();)
		{
			TitleComponent component = (TitleComponent) iterator.next();

			// The first component with this number decides the language.
			if (component.getStreamNumber() == streamNumber)
			{
				return component.getAssociatedLanguage();
			}
		}
		return "";
	}

	/*package private*/ List getCurrentAudioComponents()
	{
		List components = new ArrayList();
		// The list is built anew on each call, so callers see the components current at that
		// moment; only StreamType.AUDIO entries are kept.
		for (Iterator iterator = SIUtil.getInstance().getCurrentTitleComponents().iterator();
			iterator.hasNext();)
		{
			TitleComponent component = (TitleComponent) iterator.next();
			if (component.getStreamType() == StreamType.AUDIO)
			{
				components.add(component);
			}

		}
		return components;
	}
}
