/*
 * Cordova plugin that lets the web layer obtain a square-cropped image file, either from an image
 * path on the device or from a gallery pick. Both paths shrink the image, insert it into the
 * MediaStore, and launch the Crop library's activity with a timestamped file in the cache
 * directory as its output. A gallery pick returns through onActivityResult, which then starts the
 * crop. The crop result returns there again, and its file path is sent to the callbackContext
 * field, which every execute call overwrites with its own context.
 */
package com.lorlara.plugins;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.soundcloud.android.crop.Crop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Date;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class CropPlugin extends CordovaPlugin
{
	private CallbackContext callbackContext;
	
	/**
	 * Request code that lets onActivityResult tell gallery-pick results apart from crop results.
	 */
	private final int LORLARA_PICKIMAGE = 9100;
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
			throws JSONException
	{
		this.callbackContext = callbackContext;
		if(action.equals("camera"))
		{
			this.CameraImg(args, callbackContext);
		}
		else if(action.equals("photo"))
		{
			this.PhotoImg(args, callbackContext);
		}
		// execute returns true for every action and sends nothing at this point. The reply comes
		// later from onActivityResult, and unknown actions never get one.
		return true;
	}
	
	private void CameraImg(final JSONArray args, final CallbackContext callbackContext) throws JSONException
	{
		final CordovaInterface cordova = this.cordova;
		final CordovaPlugin plugin = this;
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					long nowtime = new Date().getTime();
					Activity activity = cordova.getActivity();
					// args[0] is a file path on the device; that file is decoded at reduced size
					// before being inserted.
					String fpath = args.getString(0);
					//从文件读取缩小后的图片
					Bitmap tempBitmap = readSmallBitmap(fpath);
					// insertImage returns a content URI string for the saved copy, and that URI
					// becomes the crop source. Each call adds a new image to the media store.
					Uri source = Uri.parse(MediaStore.Images.Media.insertImage(activity.getContentResolver(), tempBitmap,null,null));  
					// The timestamp gives every crop its own cache file, so earlier results are
					// not overwritten.
					Uri destination = Uri.fromFile(new File(activity.getCacheDir(),"kdcroppedimg"+nowtime));  
					Crop crop = Crop.of(source, destination).asSquare();
					// Passing the plugin makes Cordova deliver the result to this plugin's
					// onActivityResult.
					cordova.startActivityForResult(plugin, crop.getIntent(activity),Crop.REQUEST_CROP);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		this.cordova.getActivity().runOnUiThread(runnable);
	}
	 
	private void PhotoImg(final JSONArray args, final CallbackContext callbackContext) throws JSONException
	{
		final CordovaInterface cordova = this.cordova;
		final CordovaPlugin plugin = this;
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				Intent getAlbum = new Intent(Intent.ACTION_PICK).setType("image/*");
				// The pick result arrives with LORLARA_PICKIMAGE, and its data URI is handed to
				// beginCrop.
				cordova.startActivityForResult(plugin, getAlbum, LORLARA_PICKIMAGE);
			}
		};
		this.cordova.getActivity().runOnUiThread(runnable);
	}
	
	private void beginCrop(Uri source) {
        // The gallery URI is turned into a file path first, because readSmallBitmap decodes from a
        // path.
        String strFilePath = getFilePath(source);

        Bitmap tempBitmap = readSmallBitmap(strFilePath);

        Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(cordova.getActivity().getContentResolver(), tempBitmap,null,null));
        long nowtime = new Date().getTime();
        Uri destination = Uri.fromFile(new File(cordova.getActivity().getCacheDir(),"kdcroppedimg"+nowtime));  
        Crop crop = Crop.of(uri, destination).asSquare();
        cordova.startActivityForResult(this, crop.getIntent(cordova.getActivity()),Crop.REQUEST_CROP);
    }
	
	private void handleCrop(int resultCode, Intent result) {
        // Any result other than RESULT_OK sends nothing, so the caller gets no reply.
        if(resultCode == Activity.RESULT_OK){
        	String path = Crop.getOutput(result).getPath();
        	Log.d("tag--------------", "tag-------------headPath"+path);
        	callbackContext.sendPluginResult(new PluginResult(
    				PluginResult.Status.OK,path));
		}
    }
	
	 @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent intent)
	    {
		 // A null intent is reported as an ERROR result, whichever request it belongs to.
		 if(intent==null) {
	           
	        	callbackContext.sendPluginResult(new PluginResult(
	    				PluginResult.Status.ERROR));
	        }
	        else
	        {
	        	if(requestCode == Crop.REQUEST_CROP)
	        	{
	        		 handleCrop(resultCode, intent);
	        	}
	        	
	        	if (requestCode  ==  LORLARA_PICKIMAGE) {
	        		beginCrop(intent.getData());
	        	}
	        }
  }
	
	private String getFilePath(Uri originalUri)
	{
		// The DATA column holds the file-system path of the media row.
		String[] proj = { MediaStore.Images.Media.DATA };  
        //  获得用户选择的图片的索引值  
        Cursor cursor = cordova.getActivity().getContentResolver().query(originalUri, proj, null, null, null);  
        //  最后根据索引值获取图片路径
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String path = cursor.getString(column_index);
        cursor.close();
        return path;
	}
	
	private static int calculateInSampleSize(BitmapFactory.Options options,  
	        int reqWidth, int reqHeight) {  
	// 原始图片的宽高  
	final int height = options.outHeight;  
	final int width = options.outWidth;  
	int inSampleSize = 1;  
	// The ratio is rounded, not floored, and the smaller of the two ratios is used. Example:
	// height 2400 and width 1600 against 800 and 480 give heightRatio 3 and widthRatio
	// round(3.33)=3, so 3. BitmapFactory rounds this down to a power of two, 2, and decodes at
	// 1200x800. Images within both limits keep 1.
	if (height > reqHeight || width > reqWidth) {  
	
	// 计算出实际宽高和目标宽高的比率  
	final int heightRatio = Math.round((float) height/ (float) reqHeight);  
	final int widthRatio = Math.round((float) width / (float) reqWidth);  
	// 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高  
	// 一定都会大于等于目标的宽和高。  
	inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;  
	}  
	return inSampleSize;  
	}  

	private static Bitmap getSmallBitmap(String filePath) {  
	final BitmapFactory.Options options = new BitmapFactory.Options();  
	// This first decode only fills outWidth and outHeight without allocating pixels, so the size
	// is known before the real decode.
	options.inJustDecodeBounds = true;  
	BitmapFactory.decodeFile(filePath, options);  
	
	// 调用上面定义的方法计算inSampleSize值  
	options.inSampleSize = calculateInSampleSize(options, 480, 800);  
	
	// 使用获取到的inSampleSize值再次解析图片  
	options.inJustDecodeBounds = false;  
	
	// This second decode, with inJustDecodeBounds reset, loads pixels subsampled for a 480-wide,
	// 800-high target.
	Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);  
	return bitmap;  
	} 

	private static Bitmap readSmallBitmap(String filePath) {  
	
	Bitmap bm = getSmallBitmap(filePath);  
	
	ByteArrayOutputStream baos = new ByteArrayOutputStream();  
	bm.compress(Bitmap.CompressFormat.JPEG, 40, baos);  
	return bm;  		
	 
	} 
}
