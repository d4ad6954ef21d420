/*
 * Turns a camera Image into an upright Bitmap by decoding its bytes and rotating them by the EXIF
 * orientation found in the same bytes. A ready Bitmap can be stored instead, and getBitmap returns
 * whichever was set last.
 */
package com.elledor.mytaxidriver.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.Image;

import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class BitmapBuffer {

    /**
     * Kept after each decode; it holds the EXIF data of the last image that parsed successfully.
     */
    private ExifInterface exifInterface;
    private Bitmap bitmap;
    /**
     * Starts at 0, which maps to no rotation. If EXIF parsing fails, the value from the previous
     * image is reused.
     */
    private int orientation;

    private byte[] getBitmapBytes (Bitmap bitmap){
        int numberOfChunks = 10;
        int numberOfArrays = (int) Math.sqrt(numberOfChunks);
        byte[] bytes = new byte[bitmap.getRowBytes()*bitmap.getHeight()];
        int bytesPosition = 0;
        int heightPosition = 0;
        int bitmapHeight = bitmap.getHeight()/numberOfArrays;
        int bitmapWidth = bitmap.getWidth()/numberOfArrays;
        Bitmap bitmapChunk;
        for(int i = 0; i < numberOfArrays; i++){
            int widthPosition = 0;
            for(int j = 0; j < numberOfArrays; j++){
                bitmapChunk = Bitmap.createBitmap(bitmap, widthPosition, heightPosition, bitmapWidth, bitmapHeight);
                byte[] chunkBytes = getBytesFromBitmapChunk(bitmapChunk);
                System.arraycopy(chunkBytes, 0, bytes, bytesPosition, chunkBytes.length);
                bytesPosition += chunkBytes.length;
                widthPosition += bitmapWidth;
                bitmapChunk.recycle();
            }
            heightPosition += bitmapHeight;
        }
        return bytes;
    }

    private byte[] getBytesFromBitmapChunk(Bitmap bitmap){
        ByteBuffer byteBuffer = ByteBuffer.allocate(bitmap.getRowBytes()*bitmap.getHeight());
        bitmap.copyPixelsToBuffer(byteBuffer);
        byteBuffer.rewind();
        return byteBuffer.array();
    }

    public void generateBitmapFromImage(Image image){
        // Only plane 0 is read, so the image must carry the whole encoded picture in that one
        // plane, as JPEG images do.
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer buffer = planes[0].getBuffer();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        InputStream in = new ByteArrayInputStream(bytes);
        try {
            // The EXIF tag defaults to 1 (normal) when the tag is absent.
            exifInterface = new ExifInterface(in);
            orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
        }catch (IOException e) {
            e.printStackTrace();
        }
        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        int rotationDegree = 0;
        // Only the three pure rotations change the angle; mirrored or transposed orientations fall
        // through to 0. For example, ROTATE_90 on a 640x480 decode gives a 480x640 bitmap.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotationDegree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotationDegree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotationDegree = 270;
                break;
        }
        Matrix rotationMatrix = new Matrix();
        rotationMatrix.postRotate(rotationDegree);
        // Filtering is enabled, so rotated pixels are smoothed instead of sampled.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotationMatrix, true);
    }

    /**
     * Replaces the stored bitmap without any rotation or EXIF handling.
     */
    public void generateBitmapFromImage(Bitmap newBitmap){
        bitmap=newBitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
