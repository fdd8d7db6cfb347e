/*
 * Cuts an MP4 down to a time range with mp4parser: it reads the source into a Movie, replaces
 * every track with a CroppedTrack over the chosen sample range, builds a new container and writes
 * it to the destination. The source tracks stay open until the file is written, because the
 * cropped tracks read their samples from them.
 */
package com.eltetia.oneshotfree.util;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class VideoTrimmer {

    /**
     * Writes to destination the source's tracks from startMillis to endMillis. A track with sync
     * samples, the video track, starts at the last sync sample at or before startMillis, so the
     * trimmed video opens on a key frame. Sample times are truncated to milliseconds as the editor
     * reads its key frames, so a key frame time given here matches its sample exactly.
     */
    public static void trimVideo(String source, String destination, int startMillis, int endMillis) throws IOException {
        Movie movie = MovieCreator.build(source);
        List<Track> tracks = movie.getTracks();
        List<Track> croppedTracks = new ArrayList<>();
        try {
            for (Track track : tracks) {
                long[] syncSamples = track.getSyncSamples();
                long[] durations = track.getSampleDurations();
                long timescale = track.getTrackMetaData().getTimescale();
                int fromSample = -1;
                int toSample = durations.length;
                // Time is summed in the track's own timescale and converted for each sample, so
                // rounding does not build up across samples.
                long time = 0;
                for (int i = 0; i < durations.length; i++) {
                    int millis = (int) (1000.0 * time / timescale);
                    // Sync sample numbers are 1-based.
                    boolean sync = syncSamples == null || syncSamples.length == 0
                            || Arrays.binarySearch(syncSamples, i + 1) >= 0;
                    if (millis <= startMillis && sync) {
                        fromSample = i;
                    }
                    // Worked case: timescale 1000, 100 units per sample, sync samples 1, 11 and
                    // 21, start 1500 and end 2500; fromSample ends at 10, and toSample is 25,
                    // where the time reaches 2500, so the crop runs from sample 10 up to 25.
                    if (millis >= endMillis) {
                        toSample = i;
                        break;
                    }
                    time += durations[i];
                }
                // fromSample stays -1 only when no sync sample lies at or before the start, and
                // then the crop begins at the first sample; toSample stays at the sample count
                // when the end lies past the track.
                croppedTracks.add(new CroppedTrack(track, Math.max(fromSample, 0), toSample));
            }
            movie.setTracks(croppedTracks);

            Container container = new DefaultMp4Builder().build(movie);
            try (FileOutputStream output = new FileOutputStream(destination)) {
                container.writeContainer(output.getChannel());
            }
        } finally {
            for (Track track : tracks) {
                track.close();
            }
        }
    }
}
