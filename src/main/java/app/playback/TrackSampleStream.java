/*
 * Exposes one track group of a SampleStreamWrapper as a SampleStream, reading samples from the
 * wrapper's sample queues and media chunk list. bindTrack must be called once first; it turns
 * state from -1 into a queue index, into -3 for an optional group without a queue, or into -2 when
 * a required group has no queue or its queue is already enabled. isReady, readData, skipData and
 * maybeThrowError then branch on that state, with -3 acting as an always-ready stream and -2
 * reported as a TrackBindingException. Reads also trim leading chunks that no enabled queue still
 * reads and report format changes through the wrapper's event dispatcher.
 */
package app.playback;

import app.keys.MediaLoadData;
import app.keys.SampleQueue;
import app.keys.SampleStream;

import common.MathUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import util.MediaUtil;

public final class TrackSampleStream implements SampleStream {
    public final SampleStreamWrapper owner;
    /**
     * -1 before binding, -2 binding failed, -3 optional group without a queue, otherwise an index
     * into the owner's sampleQueues.
     */
    public int state;
    public final int trackIndex;

    public TrackSampleStream(SampleStreamWrapper owner, int trackIndex) {
        this.owner = owner;
        this.trackIndex = trackIndex;
        this.state = -1;
    }

    /**
     * True only when state holds a queue index, that is zero or more.
     */
    public boolean isBound() {
        int i = this.state;
        return (i == -1 || i == -3 || i == -2) ? false : true;
    }

    public void bindTrack() {
        // Binding is allowed only once, from the initial -1 state.
        MathUtil.checkState(this.state == -1);
        SampleStreamWrapper owner = this.owner;
        owner.assertPrepared();
        owner.trackGroupToSampleQueueIndex.getClass();
        int sampleStreamIndex = this.owner.trackGroupToSampleQueueIndex[this.trackIndex];
        if (sampleStreamIndex == -1) {
            this.state = this.owner.optionalTrackGroups.contains(this.owner.trackGroups.get(this.trackIndex)) ? -3 : -2;
        } else {
            boolean[] enabledStates = this.owner.sampleQueuesEnabledStates;
            // A queue already enabled by another stream is not shared, so this stream becomes -2
            // and maybeThrowError reports it later.
            if (enabledStates[sampleStreamIndex]) {
                sampleStreamIndex = -2;
            } else {
                enabledStates[sampleStreamIndex] = true;
            }
            this.state = sampleStreamIndex;
        }
    }

    @Override // app.keys.SampleStream
    public boolean isReady() {
        if (this.state == -3) {
            return true;
        }
        // A bound stream is not ready while the owner has a reset pending, whatever its queue
        // holds.
        return isBound() && !this.owner.isPendingReset() && this.owner.sampleQueues[this.state].isReady(this.owner.loadingFinished);
    }

    @Override // app.keys.SampleStream
    public void maybeThrowError() throws IOException {
        int i = this.state;
        SampleStreamWrapper owner = this.owner;
        if (i == -2) {
            owner.assertPrepared();
            // The message names the MIME type of the group's first format.
            String str = "Unable to bind a sample queue to TrackGroup with MIME type " + owner.trackGroups.get(this.trackIndex).formats[0].sampleMimeType + ".";
            throw new TrackBindingException(str);
        }
        // An unbound stream and a bound one both surface the owner's load error; a bound one also
        // throws its DRM session's error when that session's state is 1, and -3 throws nothing.
        if (i == -1) {
            owner.maybeThrowLoadError();
        } else if (i != -3) {
            owner.maybeThrowLoadError();
            session.PlaybackSession drmSession = owner.sampleQueues[i].drmSession;
            if (drmSession != null && drmSession.getState() == 1) {
                session.SessionError error = drmSession.getError();
                error.getClass();
                throw error;
            }
        }
    }

    @Override // app.keys.SampleStream
    public int readData(format.FormatHolder holder, decoder.InputBuffer buffer, int readFlags) {
        if (this.state == -3) {
            // An optional group without a queue sets bit 4 in the buffer flags and returns -4 on
            // every read.
            buffer.flags |= 4;
            return -4;
        }
        if (!isBound()) {
            return -3;
        }
        int queueIndex = this.state;
        SampleStreamWrapper owner = this.owner;
        ArrayList chunks = owner.mediaChunks;
        // Returns -3 without touching the chunks while a reset is pending.
        if (owner.isPendingReset()) {
            return -3;
        }
        if (!chunks.isEmpty()) {
            int discardCount = 0;
            // Counts leading chunks, never the last, whose uid is not the next source id of any
            // enabled queue; with uids 7, 8, 9 and an enabled queue next reading 8, one chunk is
            // counted and chunk 7 is removed.
            while (discardCount < chunks.size() - 1) {
                int chunkUid = ((MediaChunk) chunks.get(discardCount)).uid;
                int length = owner.sampleQueues.length;
                boolean found = false;
                int q = 0;
                while (true) {
                    if (q >= length) {
                        break;
                    }
                    if (owner.sampleQueuesEnabledStates[q] && owner.sampleQueues[q].peekSourceId() == chunkUid) {
                        found = true;
                        break;
                    }
                    q++;
                }
                if (found) {
                    break;
                }
                discardCount++;
            }
            if (discardCount > chunks.size() || discardCount < 0) {
                throw new IllegalArgumentException();
            }
            if (discardCount != 0) {
                chunks.subList(0, discardCount).clear();
            }
            chunk.Chunk firstChunk = (MediaChunk) chunks.get(0);
            format.MediaFormat chunkFormat = firstChunk.format;
            // A format-changed event is dispatched only when the first remaining chunk's format
            // differs from the one last sent downstream, with its start time converted to
            // milliseconds.
            if (!chunkFormat.equals(owner.downstreamTrackFormat)) {
                int trackType = owner.trackType;
                int selectionReason = firstChunk.selectionReason;
                Object selectionData = firstChunk.selectionData;
                long startTimeUs = firstChunk.startTimeUs;
                session.EventDispatcher dispatcher = owner.eventDispatcher;
                dispatcher.dispatch(new events.FormatChangedEvent(dispatcher, new MediaLoadData(1, trackType, chunkFormat, selectionReason, selectionData, MediaUtil.usToMs(startTimeUs), -9223372036854775807L)));
            }
            owner.downstreamTrackFormat = chunkFormat;
        }
        // A first chunk that is not yet readable blocks the read with -3.
        if (!chunks.isEmpty() && !((MediaChunk) chunks.get(0)).isReadable()) {
            return -3;
        }
        int result = owner.sampleQueues[queueIndex].read(holder, buffer, readFlags, owner.loadingFinished);
        // On -5 holder.payload carries a format; for the primary queue it is merged with the
        // format of the chunk whose uid matches the queue's mapped source id, or with
        // upstreamTrackFormat when no chunk matches.
        if (result == -5) {
            format.MediaFormat readFormat = (format.MediaFormat) holder.payload;
            readFormat.getClass();
            if (queueIndex == owner.primarySampleQueueIndex) {
                int sourceId = MathUtil.mapSourceId(owner.sampleQueues[queueIndex].peekSourceId());
                int chunkIndex = 0;
                while (chunkIndex < chunks.size() && ((MediaChunk) chunks.get(chunkIndex)).uid != sourceId) {
                    chunkIndex++;
                }
                format.MediaFormat manifestFormat;
                if (chunkIndex < chunks.size()) {
                    manifestFormat = ((MediaChunk) chunks.get(chunkIndex)).format;
                } else {
                    manifestFormat = owner.upstreamTrackFormat;
                    manifestFormat.getClass();
                }
                readFormat = readFormat.mergeWith(manifestFormat);
            }
            holder.payload = readFormat;
        }
        return result;
    }

    @Override // app.keys.SampleStream
    public int skipData(long positionUs) {
        if (!isBound()) {
            return 0;
        }
        int i = this.state;
        SampleStreamWrapper owner = this.owner;
        if (owner.isPendingReset()) {
            return 0;
        }
        SampleQueue sampleQueue = owner.sampleQueues[i];
        // The queue decides how many samples lie before positionUs, taking loadingFinished into
        // account.
        int skipCount = sampleQueue.getSkipCount(positionUs, owner.loadingFinished);
        ArrayList chunks = owner.mediaChunks;
        MediaChunk lastChunk = null;
        if (chunks != null) {
            if (!chunks.isEmpty()) {
                lastChunk = (MediaChunk) chunks.get(chunks.size() - 1);
            }
        } else {
            Iterator it = chunks.iterator();
            if (it.hasNext()) {
                do {
                    lastChunk = (MediaChunk) it.next();
                } while (it.hasNext());
            }
        }
        // If the last chunk is not readable yet, skipping stops before its first sample: with read
        // index 10, first sample index 15 and 8 skippable samples, only 5 are skipped.
        if (lastChunk != null && !lastChunk.isReadable()) {
            skipCount = Math.min(skipCount, lastChunk.getFirstSampleIndex(i) - sampleQueue.getReadIndex());
        }
        sampleQueue.skip(skipCount);
        return skipCount;
    }
}
