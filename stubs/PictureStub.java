/*
 * Test stand-in for Android's picture decoder on a file descriptor: Robolectric's closes the
 * descriptor after reading it, where Android leaves it open at its offset, so that a second
 * decode of the same picture (its size first, then its pixels) still finds it.
 */
package com.rendatix.rain;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;

@Implements(BitmapFactory.class)
public class PictureStub extends ShadowBitmapFactory {
	@Implementation
	protected static Bitmap decodeFileDescriptor(FileDescriptor fd, Rect outPadding, BitmapFactory.Options opts) {
		FileChannel file = new FileInputStream(fd).getChannel();
		try {
			long offset = file.position();
			Bitmap bitmap = BitmapFactory.decodeStream(Channels.newInputStream(file), outPadding, opts);
			file.position(offset);
			return bitmap;
		} catch (IOException e) {
			return null;
		}
	}
}
