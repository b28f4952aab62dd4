/*
 * Plays a video asset by name. It lists assets/video, takes the first file whose name before the
 * first dot equals the extra, copies it to the cache and starts a VideoView with media controls.
 * An I/O failure is only printed.
 */
package com.solbetro.cherywatch.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.fragment.ProductVideoFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Plays the how-to video assets/video/&lt;videoName&gt;.* (the name comes without its extension).
 * The player reads files, so the asset is copied to the cache first.
 */
public class VideoPlayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        String videoName = getIntent().getStringExtra(ProductVideoFragment.VIDEO_NAME);
        try {
            for (String fileName : getAssets().list("video")) {
                // Only the part before the first dot is compared, so "a.b.mp4" matches "a". If no
                // file matches, nothing plays.
                if (fileName.split("\\.")[0].equals(videoName)) {
                    VideoView videoView = findViewById(R.id.videoView);
                    videoView.setMediaController(new MediaController(this));
                    videoView.setVideoPath(copyToCache(fileName).getAbsolutePath());
                    videoView.start();
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private File copyToCache(String fileName) throws IOException {
        // Uses the asset's own name in the cache folder, so each play overwrites the earlier copy.
        File file = new File(getCacheDir(), fileName);
        InputStream is = getAssets().open("video/" + fileName);
        FileOutputStream fos = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
        } finally {
            is.close();
            fos.close();
        }
        return file;
    }
}
