/*
 * Ranks candidate characters for one character image using a native network. recognize crops the
 * image to its nonzero rows and columns, squares and pads that box, and resizes it to 42 by 42;
 * detectCharacter then returns scores that collectTopCandidates ranks. Scores are cached in the
 * RecognitionState, so later calls on it skip the image work. create must run before getInstance,
 * which returns null until then.
 */
package com.brivorio.recognition;

import android.content.Context;
import android.content.res.AssetManager;

import com.brivorio.brivorio.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

import unnamed.AnchorPoint;
import unnamed.CharacterListReader;
import unnamed.ImageResizer;
import unnamed.KernelSize;
import unnamed.ModelLoader;
import unnamed.RecognitionState;
import unnamed.RecognizerOptions;
import unnamed.ScoredCharacter;
import unnamed.TopList;
import unnamed.uh;

public class RecognizerNN {
    public native int init(AssetManager assetManager,String modelFilename,int classNumber ,int inputSize,int outputSize);
    public native float[] detectCharacter(long inputPtr,int inputNumber);
    public final List<String> characters;
    public final List<Integer> codepoints = new LinkedList<>();


    public final int characterCount;

    private final float defaultScore = -0.5F;

    public static int width = 60;
    public static int height = 60;

    private RecognizerNN(Context context, RecognizerOptions options) {

        // The order of this filtered list decides which score index maps to which character;
        // codepoints is filled alongside it.
        this.characters = CharacterListReader.read(
                new BufferedReader(new InputStreamReader(context.getResources().openRawResource(R.raw.character_array))),
                this.codepoints, options.getFilter());
        this.characterCount = characters.size();

        ModelLoader.load(context);
        // The class count is the filtered list's size, and 42 matches the size normalize resizes
        // to.
        init(context.getAssets(), "file:///android_asset/model.tf", this.characters.size(), 42, 42);
    }

    private static RecognizerNN instance;

    public static RecognizerNN getInstance() {
        return instance;
    }

    public static RecognizerNN create(Context context, RecognizerOptions options) {
        return instance = new RecognizerNN(context, options);
    }

    public static Mat normalize(Mat segment,RecognitionState state) {
        // Flags a segment more than three times wider than tall: 100 by 30 gives 100 > 90, so wide
        // is true.
        state.wide = Mat.n_cols(segment.nativeObj) > 3.0 * Mat.n_rows(segment.nativeObj);
        Mat ret = ImageResizer.resize(segment,42,42);
        // The input segment is released here, so callers must not use it after normalizing.
        Mat.n_release(segment.nativeObj);
        return ret;
    }

    public static void storeNormalized(Mat segment, RecognitionState state) {
        Mat image = normalize(segment,state);
        Mat mat1 = new Mat();
        image.a(mat1);
        Mat.n_release(image.nativeObj);
        state.image = mat1;
    }

    /**
     * Keeps a list sorted by descending score and capped at max, reading characters by score
     * index, so scores must not be longer than characters. With max 2 and scores 0.1, 0.5, 0.3 for
     * A, B, C: A is appended, B goes ahead of A, C lands between them and A is trimmed, giving B,
     * C.
     */
    private List<ScoredCharacter> collectTopCandidates(RecognitionState state,int max) {
        TopList recognized = new TopList(max);

        float[] scores = state.scores;
        if (scores != null) {
            for (int i = 0; i < scores.length; i++) {
                final ScoredCharacter candidate = new ScoredCharacter(scores[i], this.characters.get(i));

                int n = recognized.capacity;
                int topSize = recognized.items.size();
                if (topSize != 0) {
                    ScoredCharacter last = recognized.items.get(topSize - 1);
                    // Here the candidate is at least as good as the last item; insertIndex counts
                    // items scoring strictly higher, and replaceIndex is the last item equal to
                    // the candidate.
                    if (!(last.score > candidate.score)) {
                        int replaceIndex = -1;

                        int insertIndex = 0;
                        for (int j = 0; j < topSize; j++) {
                            ScoredCharacter otherCandidate = recognized.items.get(j);
                            if (candidate.equals(otherCandidate)) {
                                replaceIndex = j;
                            }

                            if (candidate.score < otherCandidate.score) {
                                insertIndex++;
                            }
                        }

                        if (replaceIndex >= 0) { // Exists
                            // An equal item only moves forward to insertIndex and takes the new
                            // score; if it already sits ahead, nothing changes.
                            if (insertIndex <= replaceIndex) {
                                ScoredCharacter existing = recognized.items.remove(replaceIndex);
                                recognized.items.add(insertIndex, existing);

                                existing.score = candidate.score;
                            }
                        } else {
                            recognized.items.add(insertIndex, candidate);
                        }

                        if (recognized.items.size() > n) {
                            recognized.items.remove(n);
                        }
                        continue;
                    }
                    // A candidate worse than the last item is appended only when there is room and
                    // no equal item is present.
                    if (topSize >= n || recognized.items.contains(candidate)) {
                        continue;
                    }
                }
                recognized.items.add(candidate);

            }
        }

        return recognized.items;
    }

    public final List<ScoredCharacter> recognize(RecognitionState state) {

        List<ScoredCharacter> ret;

        if (state.scores!=null) {
            ret = this.collectTopCandidates(state,30);
        } else {
            Mat M = state.image;
            // A 7 by 7 kernel anchored at its centre is used by the next call with M as both
            // source and destination, then released.
            Mat kernel= Imgproc.a(new KernelSize(7.0, 7.0), new AnchorPoint(3.0, 3.0));


            Imgproc.a(M,M,kernel);
            Mat.n_release(kernel.nativeObj);
            int cols=Mat.n_cols(M.nativeObj);
            int rows=Mat.n_rows(M.nativeObj);
            Mat rowSum = new Mat();
            Core.b(M, rowSum, 1);
            Mat colSum = new Mat();
            Core.b(M, colSum, 0);
            int[] colData= new int[cols];
            colSum.b(colData);
            int[] rowData = new int[rows];
            rowSum.b(rowData);
            Mat.n_release(colSum.nativeObj);
            Mat.n_release(rowSum.nativeObj);

            // defaults for a blank image: its top left pixel
            int rowStart = 0;
            int rowEnd = 1;
            int colStart = 0;
            int colEnd = 1;

            // Each start is one index before the first nonzero entry, a one pixel margin that
            // becomes -1 when content touches the edge; the padding branch covers that.
            for (int i=0;i<cols;i++) {
                if (colData[i]!=0) {
                    colStart=i-1;
                    break;
                }
            }
            for (int i=0;i<rows;i++) {
                if (rowData[i]!=0) {
                    rowStart=i-1;
                    break;
                }
            }
            // Each end is exclusive, one past the last nonzero entry; the scan never checks index
            // 0, so content only there keeps the default end of 1.
            for (int i=cols-1;i>0;i--) {
                if (colData[i]!=0) {
                    colEnd=i+1;
                    break;
                }
            }
            for (int i=rows-1;i>0;i--) {
                if (rowData[i]!=0) {
                    rowEnd=i+1;
                    break;
                }
            }
            int xChar=rowEnd-rowStart;
            int yChar=colEnd-colStart;

            // make the crop square around the character
            if (xChar>yChar){
                // xChar counts rows and yChar columns; the narrower range shifts back by half the
                // difference and widens to match. For rows 2 to 12 and columns 5 to 9, colStart
                // becomes 5 + (4 - 10) / 2 = 2 and colEnd 12.
                colStart+=((yChar-xChar)/2);
                colEnd=colStart+xChar;
            } else {
                rowStart+=((xChar-yChar)/2);
                rowEnd=rowStart+yChar;
            }
            Mat roiM;


            // Ends must be strictly below the image size here, so a box touching the bottom or
            // right edge takes the padding branch.
            if (rowStart>=0&&colStart>=0&&rowEnd<rows&&colEnd<cols) {
                //Crop
                roiM = M.submat(rowStart,rowEnd,colStart,colEnd);
                Mat.n_release(M.nativeObj);
            } else {
                // crop what lies inside the image and pad the rest with a blank border
                int padTop;
                // Overflow on each side becomes padding and the bound is clamped: rowStart -1 and
                // rowEnd 11 with 10 rows give one pad row above and one below rows 0 to 10.
                if (rowStart<0) {
                    padTop=-rowStart;
                    rowStart=0;
                } else {
                    padTop=0;
                }
                int padLeft;
                if (colStart<0) {
                    padLeft=-colStart;
                    colStart=0;
                } else {
                    padLeft=0;
                }
                int padBottom;
                if (rowEnd>=rows) {
                    padBottom=rowEnd-rows;
                    rowEnd=rows;
                } else {
                    padBottom=0;
                }
                int padRight;
                if (colEnd>=cols) {
                    padRight=colEnd-cols;
                    colEnd=cols;
                } else {
                    padRight=0;
                }
                Mat inside = M.submat(rowStart,rowEnd,colStart,colEnd);
                // roiM has the full padded size and inside's type, and is filled with the four
                // values of a new uh before the copy.
                roiM = new Mat(Mat.n_rows(inside.nativeObj) + padTop + padBottom, Mat.n_cols(inside.nativeObj) + padLeft + padRight, Mat.n_type(inside.nativeObj));
                uh val = new uh();
                new Mat(Mat.n_setTo(roiM.nativeObj, val.a[0], val.a[1], val.a[2], val.a[3]));
                // target is roiM minus the pads, exactly inside's size, and receives inside's
                // pixels through the next call.
                Mat target = roiM.submat(padTop, Mat.n_rows(roiM.nativeObj) - padBottom, padLeft, Mat.n_cols(roiM.nativeObj) - padRight);
                inside.b(target);
                Mat.n_release(target.nativeObj);

                Mat.n_release(M.nativeObj);
                Mat.n_release(inside.nativeObj);
            }

            Mat.n_release(M.nativeObj);
            // storeNormalized releases roiM and puts the 42 by 42 result on the state for the
            // network call.
            storeNormalized(roiM, state);

            state.scores = this.detectCharacter(state.getAddress(), 1);
            Mat.n_release(state.image.nativeObj); // release it after detecting

            ret = this.collectTopCandidates(state,30);
        }

        return ret;
    }

    // Like recognize(RecognitionState) but without cropping the character first
    public final List<ScoredCharacter> recognizeTop(RecognitionState state,int maxResults) {

        List<ScoredCharacter> ret;

        // Cached scores are just re-ranked, so one state can be ranked with different maxResults
        // without rerunning the network.
        if (state.scores!=null) {
            ret = this.collectTopCandidates(state,maxResults);
        } else {

            // The state's current image is released inside normalize and replaced by the resized
            // result.
            storeNormalized(state.image, state);

            state.scores = this.detectCharacter(state.getAddress(), 1);
            Mat.n_release(state.image.nativeObj); // release it after detecting

            ret = this.collectTopCandidates(state,maxResults);
        }

        return ret;
    }
}
