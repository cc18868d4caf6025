/*
 * Lists every stored article and filters the list from a search box or a camera barcode scan.
 * onCreateView sets up the scan button and a text watcher, then fills the list. Each text change
 * rebuilds the list from DatabaseManager: all articles when the text is empty, a search result
 * otherwise. Each rebuild uses a new ArticleAdapter in its three-tariff layout. The scan dialog,
 * its camera source and its detector share the fragment's code field. The detector stores the
 * first decoded value and closes the dialog, and the surface teardown stops the camera and writes
 * that value into the search box.
 */
package com.qualerio.vendeur;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.android.material.textfield.TextInputEditText;

import java.io.IOException;
import java.util.ArrayList;

public class ArticlesFragment extends Fragment {
    ListView list;
    ArrayList<Article> articles;
    DatabaseManager databaseManager;
    ArticleAdapter articleAdapter;
    TextInputEditText search;
    /**
     * Last barcode value read in the scan dialog. It is reset to null each time the scan button is
     * pressed, so a scan from an earlier dialog never refills the search.
     */
    String code;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_articles, null);
        list=root.findViewById(R.id.list_clients);
        databaseManager= new DatabaseManager(getContext());

        search=root.findViewById(R.id.search);

        root.findViewById(R.id.scan).setOnClickListener(new View.OnClickListener() {
            @SuppressLint("MissingInflatedId")
            @Override
            public void onClick(View view) {

                code = null;
                Dialog selectedAlert = new Dialog(ArticlesFragment.this.getActivity());
                selectedAlert.setContentView(R.layout.barcode_camera);
                selectedAlert.setCancelable(true);
                SurfaceView surfaceView=selectedAlert.findViewById(R.id.surface);

                BarcodeDetector barcodeDetector=new BarcodeDetector.Builder(ArticlesFragment.this.getContext()).setBarcodeFormats(Barcode.ALL_FORMATS).build();

                // Asks for a 1280x720 preview with autofocus and sends every frame to
                // barcodeDetector, which accepts every barcode format.
                CameraSource cameraSource=new CameraSource.Builder(ArticlesFragment.this.getContext(), barcodeDetector).setRequestedPreviewSize(1280,720).setAutoFocusEnabled(true).build();

                surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                    @Override
                    public void surfaceCreated(@NonNull SurfaceHolder holder) {
                        // If camera permission is missing, the runtime request starts and the
                        // dialog closes at once without starting the camera. After granting, the
                        // user has to press scan again.
                        if (ActivityCompat.checkSelfPermission(ArticlesFragment.this.getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(ArticlesFragment.this.getActivity(),new String[]{Manifest.permission.CAMERA},1);
                            selectedAlert.dismiss();
                            return;
                        }
                        try {
                            // The camera starts only once the surface exists, since it needs a
                            // ready holder. An IOException is printed, and the dialog stays open
                            // with no preview.
                            cameraSource.start(holder);
                        } catch (IOException e) {

                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {

                    }

                    // Dismissing the dialog, after a detection or by cancelling, destroys the
                    // surface. This stops the camera and puts a code scanned in this dialog into
                    // the search box, which runs the filter. Without one, the search stays as typed.
                    @Override
                    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
                        cameraSource.stop();
                        if (code != null) {
                            setSearch(code);
                        }
                    }
                });

                barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
                    @Override
                    public void release() {

                    }

                    @Override
                    public void receiveDetections(@NonNull Detector.Detections<Barcode> detections) {
                        final SparseArray<Barcode> detectedItems=detections.getDetectedItems();
                        // Only the first item of a detection batch is used. Its displayValue
                        // becomes code, and dismissing the dialog leads to surfaceDestroyed.
                        // Frames with no barcode change nothing.
                        if(detectedItems.size()>0){
                            System.out.println(detectedItems.valueAt(0).displayValue);
                            code=detectedItems.valueAt(0).displayValue;
                            selectedAlert.dismiss();
                        }
                    }
                });

                selectedAlert.show();
                // Applied after show() so the dialog spans the full width while its height wraps
                // the camera layout.
                selectedAlert.getWindow().setLayout(RadioGroup.LayoutParams.MATCH_PARENT,RadioGroup.LayoutParams.WRAP_CONTENT);
            }
        });


        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty query reloads the full list. Any other text, including a scanned code,
                // runs a database search on every keystroke.
                if(s.toString().equals("")){
                    updateArticlesList();
                }else{
                    updateArticlesSearchList(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Setting the cleaned text fires onTextChanged again with the newline removed. The
                // second afterTextChanged finds no newline and stops there.
                if(s.toString().contains("\n")) {
                    search.setText(s.toString().replace("\n", ""));
                }
            }
        });
        updateArticlesList();

        return root;
    }

    /**
     * Both list methods replace the adapter rather than updating its data, and each new adapter
     * has show set to true, so rows always show the tariff prices.
     */
    void updateArticlesList(){
        articles=databaseManager.getAllArticles();
        articleAdapter= new ArticleAdapter(articles,getContext());
        articleAdapter.show=true;
        list.setAdapter(articleAdapter);
    }
    void updateArticlesSearchList(String text){
        articles=databaseManager.getSearchArticles(text);
        articleAdapter= new ArticleAdapter(articles,getContext());
        articleAdapter.show=true;
        list.setAdapter(articleAdapter);
    }
    /**
     * Called from surfaceDestroyed. setText fires the text watcher, so the list is filtered by the
     * scanned code.
     */
    void setSearch(String text){
        search.setText(text);
    }
}
