/*
 * Takes progress both as byte counts and as a percentage with a tag; the requests here pass their
 * URL as the tag.
 */
package com.lorvimex.restlibrary.rest;

import com.android.volley.Response;

public interface LorviMexProgressListener extends Response.ProgressListener {

	@Override
	public void onProgress(long transferredBytes, long totalSize);
	public void onProgress(double transferredPercentage, String progressTag);
}
