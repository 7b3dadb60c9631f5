package com.ralvavan.utils.zave;

import android.content.Context;

import com.ralvavan.tasks.SimpleProgress;
import com.ralvavan.tasks.Task;
import com.ralvavan.utils.web.DownloadUrlTask;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Builds a multipart zave once its first part is in the zave folder: keeps the list of the
 * remaining parts in the folder (ZavePartPersistor), then links after itself one download per
 * remaining part not on disk yet, into the zave's part folder. Its completion means the first
 * part is readable; the linked downloads then bring the rest.
 *
 * The remaining parts weigh totalProgress (out of the chain's 100) in the global progress, each in
 * proportion to its size.
 */
public class ZavePartBuilderTask extends Task<String, SimpleProgress, String> {

    protected Context _context;

    /** The zave folder. */
    protected String _finalDestPath;

    protected String _url;

    /** Another folder that may hold the parts list of the first part; may be null. */
    protected String _destPath;

    protected String _firstDownloadedPart;

    protected List<ZavePart> _parts;

    protected int _totalProgress = 0;

    public ZavePartBuilderTask(Context context, String finalDestPath, String url, String destPath) {
        _context = context != null ? context.getApplicationContext() : null;
        _finalDestPath = finalDestPath;
        _url = url;
        _destPath = destPath;
    }

    /**
     * @param firstDownloadedPart the folder where the first part was downloaded, when not the zave
     *                            folder itself
     */
    public void setFirstDownloadedPart(String firstDownloadedPart) {
        _firstDownloadedPart = firstDownloadedPart;
    }

    /**
     * @param parts the parts that follow the first one
     */
    public void setParts(List<ZavePart> parts) {
        _parts = parts;
    }

    /**
     * @param totalProgress the share of the chain's progress (out of 100) the remaining parts take
     */
    public void setTotalProgress(int totalProgress) {
        _totalProgress = totalProgress;
    }

    private List<ZavePart> getParts() {
        if (_parts == null) {
            _parts = ZavePartPersistor.getParts(_finalDestPath, _firstDownloadedPart != null ? _firstDownloadedPart : _destPath);
        }
        return _parts;
    }

    private static long getTotalSize(List<ZavePart> parts) {
        long size = 0L;
        for (ZavePart part : parts) {
            size += Math.max(0L, part.getZavePartSize());
        }
        return size;
    }

    /**
     * @return the part of totalProgress already done on disk: the remaining parts present in the
     * part folder, weighed by their size (by their count when the sizes are unknown)
     */
    public double getCompletionPercent() {
        List<ZavePart> parts = getParts();
        if (parts == null || parts.isEmpty()) {
            return _totalProgress;
        }
        File partFolder = new File(_finalDestPath + File.separator + ZaveDownloadManager.ZAVE_PART_FOLDER);
        long totalSize = getTotalSize(parts);
        double done = 0;
        for (ZavePart part : parts) {
            if (new File(partFolder, part.getId()).exists()) {
                done += totalSize > 0 ? Math.max(0L, part.getZavePartSize()) / (double) totalSize : 1.0 / parts.size();
            }
        }
        return done * _totalProgress;
    }

    @Override
    protected String process(String downloadedPath) throws IOException {
        List<ZavePart> parts = getParts();
        if (parts != null && !parts.isEmpty()) {
            ZavePartPersistor.saveParts(_finalDestPath, parts);
            String partFolder = ZaveDownloadManager.createZavePartFolder(_finalDestPath);
            long totalSize = getTotalSize(parts);
            Task<?, ?, String> last = this;
            for (ZavePart part : parts) {
                File partFile = new File(partFolder, part.getId());
                if (partFile.exists()) {
                    continue;
                }
                DownloadUrlTask download = new DownloadUrlTask(_context, part.getUrl(), partFile.getAbsolutePath());
                download.setTag(getTag());
                if (part.getZavePartSize() > 0) {
                    download.setFileSize(part.getZavePartSize());
                }
                download.setProgressWeight(totalSize > 0
                        ? _totalProgress * Math.max(0L, part.getZavePartSize()) / (double) totalSize
                        : _totalProgress / (double) parts.size());
                last.linkedTo(download, true);
                last = download;
            }
        }
        return _finalDestPath;
    }
}
