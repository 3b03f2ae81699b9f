/*
 * Turns the filter named in a FilterState into a fragment shader plus texture bitmaps, then hands
 * them to the GL host thread. Kind 0 runs off the GL thread, since FilterState.apply submits it to
 * the shared pool. It picks the shader and texture list from the name, falls back to a
 * JSON-described shader or to "NONE", patches the shader text, writes the final name and params
 * back to the state, and loads bitmaps. It ends by queuing one follow-up on the host: an
 * ArgumentsTask when no textures are needed, a QueuedAction carrying the bitmaps, or a kind-1
 * FilterApplyTask when loading failed.
 */
package app.webrtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.Iterator;

import org.json.JSONObject;

import androidx.emoji2.text.ArgumentsTask;
import app.bridge2.QueuedAction;
import app.listeners.CallbackAdapter;
import app.listeners.MediaUtils;
import app.listeners.RenderUtils;
import text.TextBuilder;
import vixr.bermuda.MainActivity;
import vixr.bermuda.MyApplication;
import vixr.bermuda.R;

/**
 * Each instance runs once; kind picks the branch of run() and the fields are fixed at
 * construction.
 */
public final class FilterApplyTask implements Runnable {
	public final int kind;
	public final FilterState state;
	public final CallbackAdapter listener;

	public FilterApplyTask(FilterState state, CallbackAdapter listener, int kind) {
		this.kind = kind;
		this.state = state;
		this.listener = listener;
	}

	@Override
	public final void run() {
		FilterState state = this.state;
		CallbackAdapter listener = this.listener;
		// Kind 0 builds and queues the filter; any other kind is the failure path, queued back
		// onto the host when texture bitmaps could not be loaded.
		switch (this.kind) {
		case 0:
			String filterName = state.filterName, filterParams = state.filterParams;
			// A state released before this task runs is left untouched and nothing is queued.
			if (!state.released) {
				// JSON parameters of the filter; a custom filter carries its shader source instead
				String jsonParams = filterParams;
				String[] texURLs = null;
				String fragmentShaderSource = null;
				boolean applied = true;
				// Several names share one shader, e.g. "1977" and "BEAUTIFYROMANCE" both use the
				// romance shader with one curves texture. texURLs entries are asset paths, and
				// bitmaps are later loaded into the same slot order.
				switch (filterName) {
					// Unknown names, including "NONE", fall through here and end up with the
					// default shader below.
					default:
						applied = false;
					break;

					case "1977":
					case "BEAUTIFYROMANCE":
						texURLs = new String[1];
						texURLs[0] = "filter/romance_curves.png";
						fragmentShaderSource = MediaUtils.readRawResourceString(R.raw.rgb_beautifyromance);
					break;

					case "BEAUTIFYHEALTHY":
					case "TOASTER2":
						texURLs = new String[2];
						texURLs[0] = "filter/healthy_curves.png";
						texURLs[1] = "filter/healthy_mask_1.jpg";
						fragmentShaderSource = MediaUtils.readRawResourceString(R.raw.rgb_beautifyhealthy);
					break;

					case "FAIRYTALE":
						texURLs = new String[1];
						texURLs[0] = "filter/fairy_tale.png";
						fragmentShaderSource = MediaUtils.readRawResourceString(R.raw.rgb_fairytale);
					break;

					case "KELVIN":
						texURLs = new String[1];
						texURLs[0] = "filter/kelvinmap.png";
						fragmentShaderSource = MediaUtils.readRawResourceString(R.raw.yuv_kelvin_filter);
					break;

					case "BEAUTIFYBRANNAN":
					case "BRANNAN":
						texURLs = new String[5];
						texURLs[0] = "filter/brannan_process.png";
						texURLs[1] = "filter/brannan_blowout.png";
						texURLs[2] = "filter/brannan_contrast.png";
						texURLs[3] = "filter/brannan_luma.png";
						texURLs[4] = "filter/brannan_screen.png";
						fragmentShaderSource = MediaUtils.readRawResourceString(R.raw.rgb_beautifybrannan);
					break;

					case "INKWELL":
						texURLs = new String[1];
						texURLs[0] = "filter/inkwellmap.png";
						fragmentShaderSource = MediaUtils.readRawResourceString(R.raw.yuv_inkwell_filter);
					break;

					case "WALDEN":
						texURLs = new String[2];
						texURLs[0] = "filter/walden_map.png";
						texURLs[1] = "filter/vignette_map.png";
						fragmentShaderSource = MediaUtils.readRawResourceString(R.raw.rgb_beautifywalden);
					break;

					case "EARLYBIRD":
						texURLs = new String[5];
						texURLs[0] = "filter/earlybirdcurves.png";
						texURLs[1] = "filter/earlybirdoverlaymap_new.png";
						texURLs[2] = "filter/vignettemap_new.png";
						texURLs[3] = "filter/earlybirdblowout.png";
						texURLs[4] = "filter/earlybirdmap.png";
						fragmentShaderSource = MediaUtils.readRawResourceString(R.raw.yuv_earlybird_filter);
					break;

					case "SNOW_DISPOSABLECAMERA":
						texURLs = new String[2];
						texURLs[0] = "filter/disposablecamera.png";
						texURLs[1] = "filter/disposablecamera_grain.jpg";
						fragmentShaderSource = MediaUtils.readRawResourceString(R.raw.rgb_snow_disposablecamera);
					break;

					case "TOASTER":
						texURLs = new String[5];
						texURLs[0] = "filter/toastermetal.png";
						texURLs[1] = "filter/toastersoftlight.png";
						texURLs[2] = "filter/toastercurves.png";
						texURLs[3] = "filter/toasteroverlaymapwarm.png";
						texURLs[4] = "filter/toastercolorshift.png";
						fragmentShaderSource = MediaUtils.readRawResourceString(R.raw.yuv_toaster_filter);
					break;

					case "SNOW_ANALOGFRAME":
						texURLs = new String[1];
						texURLs[0] = "filter/analogframe.png";
						fragmentShaderSource = MediaUtils.readRawResourceString(R.raw.rgb_snow_analogframe);
					break;

					// Filters with no texture list keep texURLs null and so are queued without
					// bitmaps.
					case "SKETCH":
						fragmentShaderSource = MediaUtils.readRawResourceString(R.raw.rgb_sketch_filter);
					break;

					case "SKINWHITEN":
						texURLs = new String[1];
						texURLs[0] = "filter/skinwhiten_curves.png";
						fragmentShaderSource = MediaUtils.readRawResourceString(R.raw.rgb_skinwhiten);
					break;

					case "SNOW_FILMBLUE":
						texURLs = new String[2];
						texURLs[0] = "filter/filmblue.png";
						texURLs[1] = "filter/filmblue_grain.png";
						fragmentShaderSource = MediaUtils.readRawResourceString(R.raw.rgb_snow_filmblue);
					break;

					case "XHATCH":
						fragmentShaderSource = MediaUtils.readRawResourceString(R.raw.yuv_xhatch_filter);
					break;

					case "KUWAHARA":
						fragmentShaderSource = MediaUtils.readRawResourceString(R.raw.rgb_kuwahara);
					break;

					case "HUDSON":
					case "BEAUTIFY":
						fragmentShaderSource = MediaUtils.readRawResourceString(R.raw.rgb_beautify);
					break;

					case "NASHVILLE":
						texURLs = new String[1];
						texURLs[0] = "filter/nashvillemap.png";
						fragmentShaderSource = MediaUtils.readRawResourceString(R.raw.yuv_nashville_filter);
					break;

					case "FACE_BLURBIAS":
						fragmentShaderSource = MediaUtils.readRawResourceString(R.raw.rgb_face_blurbias);
					break;

					case "FACE_LETTERBOX":
						fragmentShaderSource = MediaUtils.readRawResourceString(R.raw.rgb_face_letterbox);
					break;

					case "CRAYON":
						fragmentShaderSource = MediaUtils.readRawResourceString(R.raw.rgb_crayon_filter);
					break;

					case "BLURBOX":
						fragmentShaderSource = MediaUtils.readRawResourceString(R.raw.rgb_blurbox);
					break;

					case "BLURBIAS":
						fragmentShaderSource = MediaUtils.readRawResourceString(R.raw.rgb_blurbias);
					break;

					case "BLURMIPMAP":
						fragmentShaderSource = MediaUtils.readRawResourceString(R.raw.rgb_blurmipmap);
					break;

					case "FISHEYE":
						fragmentShaderSource = MediaUtils.readRawResourceString(R.raw.rgb_fisheye2);
					break;

					case "FISHEYEANTI":
						fragmentShaderSource = MediaUtils.readRawResourceString(R.raw.rgb_fisheyeanti);
					break;

					case "SNOW_FILMOLD":
						texURLs = new String[2];
						texURLs[0] = "filter/filmold.png";
						texURLs[1] = "filter/filmold_grain.jpg";
						fragmentShaderSource = MediaUtils.readRawResourceString(R.raw.rgb_snow_filmold);
					break;

					case "PIXELATE":
						fragmentShaderSource = MediaUtils.readRawResourceString(R.raw.yuv_pixelate_filter);
					break;

					case "SNOW_TOYCAMERA":
						texURLs = new String[2];
						texURLs[0] = "filter/toycamera.png";
						texURLs[1] = "filter/toycamera_grain.jpg";
						fragmentShaderSource = MediaUtils.readRawResourceString(R.raw.rgb_snow_toycamera);
					break;

					case "RISE":
						texURLs = new String[3];
						texURLs[0] = "filter/blackboard512.png";
						texURLs[1] = "filter/overlaymap.png";
						texURLs[2] = "filter/risemap.png";
						fragmentShaderSource = MediaUtils.readRawResourceString(R.raw.yuv_rise_filter);
					break;

					case "AMARO":
						texURLs = new String[3];
						texURLs[0] = "filter/blackboard512.png";
						texURLs[1] = "filter/overlaymap.png";
						texURLs[2] = "filter/amaromap.png";
						fragmentShaderSource = MediaUtils.readRawResourceString(R.raw.yuv_amaro_filter);
					break;

					case "SCANLINE":
						fragmentShaderSource = MediaUtils.readRawResourceString(R.raw.rgb_scanline_filter);
					break;

					case "SEPIA":
						fragmentShaderSource = MediaUtils.readRawResourceString(R.raw.yuv_sepia_filter);
					break;

					// CUSTOM takes the shader text directly from filterParams; clearing jsonParams
					// keeps the replace and option steps below from parsing that text as JSON.
					case "CUSTOM":
						fragmentShaderSource = filterParams;
						jsonParams = null;
					break;
				}

				String defaultFragmentShader = "// YUV_FRAGMENT_SHADER_STRING\nprecision mediump float;\nvarying vec2 interp_tc;\n\nuniform sampler2D y_tex;\nuniform sampler2D u_tex;\nuniform sampler2D v_tex;\n\nvoid main() {\n  float y = texture2D(y_tex, interp_tc).r;\n  float u = texture2D(u_tex, interp_tc).r - 0.5;\n  float v = texture2D(v_tex, interp_tc).r - 0.5;\n  gl_FragColor = vec4(y + 1.403 * v,                       y - 0.344 * u - 0.714 * v,                       y + 1.77 * u, 1);\n}\n";
				// With no shader found, the filter becomes "NONE" unless params may name one, and
				// its texture list is dropped, so no bitmaps are loaded.
				if (!applied || fragmentShaderSource == null) {
					fragmentShaderSource = defaultFragmentShader;
					// For example, CUSTOM with null filterParams ends here as "NONE", because
					// jsonParams was cleared above.
					if (jsonParams == null || jsonParams.length() == 0) {
						filterName = "NONE";
					}
					texURLs = null;
				}

				String processedFragmentShader;
				// Only reached with the default shader and non-empty params, which are then read
				// as JSON: "glslurl" names shader text fetched through RenderUtils.loadText, and
				// "tex1", "tex2", ... refill texURLs slot by slot. A missing "glslurl", a
				// non-string value or malformed JSON lands in the catch, which restores the
				// default shader and forces "NONE".
				if (defaultFragmentShader.equals(fragmentShaderSource) && jsonParams != null && jsonParams.length() > 0) {
					try {
						JSONObject jsonValue = new JSONObject(jsonParams);
						fragmentShaderSource = RenderUtils.loadText((String) jsonValue.get("glslurl"));
						if (texURLs != null) {
							for (int i = 0; i < texURLs.length; i++) {
								texURLs[i] = (String) jsonValue.opt("tex" + (i + 1));
							}
						}
					} catch (Exception e) {
						fragmentShaderSource = defaultFragmentShader;
						e.printStackTrace();
						filterName = "NONE";
					}
				}

				BeautyRenderer renderer = state.renderer;
				Rect cropPixels = renderer.cropPixels;
				// A zero-width crop means the viewport has not been measured yet; updateViewport
				// fills cropPixels so the size substitution below uses real sizes.
				if (cropPixels.width() == 0) {
					renderer.updateViewport();
					cropPixels = renderer.cropPixels;
				}
				// For a CUSTOM filter jsonParams is null, so neither step below runs.
				if (jsonParams != null) {
					// indexOf is only a cheap pre-check; JSON object text starts with a brace, so
					// a real key is never at index 0. Under "replace", each key is a regular
					// expression replaced in the shader text by its value, e.g.
					// {"replace":{"AMOUNT":"0.8"}} turns every AMOUNT into 0.8. A parse or cast
					// failure is logged and leaves the shader as patched so far.
					if (jsonParams.indexOf("replace") > 0) {
						try {
							JSONObject jsonValue = new JSONObject(jsonParams);
							JSONObject replaceOptions = (JSONObject) jsonValue.get("replace");
							Iterator<String> keys = replaceOptions.keys();
							while (keys.hasNext()) {
								String key = keys.next();
								fragmentShaderSource = fragmentShaderSource.replaceAll(key, (String) replaceOptions.get(key));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Pairs under "option" are copied as strings into state.options, overwriting
					// any earlier value for the same key; a failure partway keeps the pairs copied
					// before it.
					if (jsonParams.indexOf("option") > 0) {
						try {
							JSONObject jsonValue = new JSONObject(jsonParams);
							JSONObject optionValues = (JSONObject) jsonValue.get("option");
							Iterator<String> keys = optionValues.keys();
							while (keys.hasNext()) {
								String key = keys.next();
								String value = (String) optionValues.get(key);
								state.options.put(key, value);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// Worked example: with a 720x1280 crop whose bottom is 1280 and inputHeight 1280,
				// "360.0000" becomes "720.0", "640.0000" becomes "1280.0" and "0.500" becomes
				// "0.0".
				int inputHeight = renderer.inputHeight;
				// Placeholder constants in the shader are replaced by the crop size and vertical offset
				processedFragmentShader = fragmentShaderSource.replaceAll("(?m)360.0000", cropPixels.width() + ".0").replaceAll("(?m)640.0000", cropPixels.height() + ".0").replaceAll("(?m)0.500", (inputHeight - cropPixels.bottom) + ".0");
				// Writing the final name and params back means that, after any fallback, the state
				// reads "NONE" with null params.
				if (filterName.equals("NONE")) {
					filterParams = null;
				}
				state.filterName = filterName;
				state.filterParams = filterParams;
				GlRenderer host = state.host;

				// released is checked again because the shader and JSON work above may overlap a
				// release from another thread.
				if (!state.released) {
					if (texURLs == null) {
						// No textures needed: ArgumentsTask gets only the patched shader.
						host.queueTask(new ArgumentsTask(state, listener, processedFragmentShader, 12));
					} else {
						Context appContext = MyApplication.getAppContext();
						Bitmap[] textures;
						// Without an application context no bitmap can be loaded, and the empty
						// array sends the task down the discard path.
						if (appContext != null) {
							textures = new Bitmap[texURLs.length];
							int i = 0;
							while (i < texURLs.length) {
								String texUrl = texURLs[i];
								Bitmap texBmp;
								// Each texture is looked up as an asset first, then through the
								// cache or network; a relative path such as "filter/kelvinmap.png"
								// is prefixed with MainActivity.baseUrl, while one starting with
								// "http" is used as is.
								if (texUrl != null) {
									texBmp = MediaUtils.loadAssetBitmap(appContext, texUrl);
									if (texBmp == null) {
										String fullUrl = texUrl;
										if (!fullUrl.startsWith("http")) {
											fullUrl = TextBuilder.finish(new StringBuilder(), MainActivity.baseUrl, texUrl);
										}
										texBmp = MediaUtils.loadBitmapFromCacheOrUrl(appContext, fullUrl);
									}
								} else {
									texBmp = null;
								}
								// One missing texture fails the whole filter: bitmaps already
								// loaded for the slots before i are recycled, with errors ignored,
								// and the array is emptied so no partial set reaches the host. A
								// null entry, such as a "texN" key absent from the JSON, fails the
								// same way.
								if (texBmp == null) {
									for (int j = 0; j < i; j++) {
										try {
											textures[j].recycle();
										} catch (Throwable ignored) {
										}
									}
									textures = new Bitmap[0];
									break;
								}
								textures[i] = texBmp;
								i++;
							}
						} else {
							textures = new Bitmap[0];
						}
						// An empty array queues a kind-1 task on the host, which calls
						// listener.onDiscard; otherwise QueuedAction receives the bitmaps together
						// with the patched shader.
						if (textures.length == 0) {
							host.queueTask(new FilterApplyTask(state, listener, 1));
						} else {
							host.queueTask(new QueuedAction(state, textures, listener, processedFragmentShader));
						}
					}
				}
			}
			break;
		default:
			// Discard path: reports the state to the listener without changing it.
			listener.onDiscard(state);
		}
	}
}
