/*
 * Search form that collects a district, a usage type and a building name and passes them to
 * SecondmorList as the extras "district", "usage" and "building". The district spinner's position
 * is tracked through a listener, while usage and building are read when search is called.
 */
package hk.obvotix.cpm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

public class SecondmorSearcher extends AppCompatActivity {
  /**
   * Display labels and the values sent to the server; the spinner position indexes the value
   * array, so both arrays must list districts in the same order.
   */
  String[] mDistArray;
  String[] mDistValueArray;
  int distSelectedPosition = 0;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.secondmorsearcher);

    mDistArray = getResources().getStringArray(R.array.secondmor_district_list);
    mDistValueArray = getResources().getStringArray(R.array.secondmor_district_list_value);
    Spinner spinnerDistrict = findViewById(R.id.spinnerDistrict);
    spinnerDistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        distSelectedPosition = pos;
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent)
      {
      }
    });

    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
  }

  public void reset(View view) {
    Spinner spinnerDistrict = findViewById(R.id.spinnerDistrict);
    Spinner spinnerUsage = findViewById(R.id.spinnerUsage);
    EditText editTextBuilding = findViewById(R.id.editTextBuilding);

    spinnerDistrict.setSelection(0);
    spinnerUsage.setSelection(0);
    editTextBuilding.setText("");
  }

  public void search(View view) {
    Spinner spinnerUsage = findViewById(R.id.spinnerUsage);
    EditText editTextBuilding = findViewById(R.id.editTextBuilding);

    Intent intent = new Intent(SecondmorSearcher.this, SecondmorList.class);

    Bundle bundle = new Bundle();
    // Sends the value entry at the selected position, not the label shown in the spinner.
    bundle.putString("district", mDistValueArray[distSelectedPosition]);
    // Usage is sent as the raw spinner position; SecondmorList maps positions 0 to 4 to a type
    // code and sends no type for any other value.
    bundle.putInt("usage", spinnerUsage.getSelectedItemPosition());
    bundle.putString("building", editTextBuilding.getText().toString());
    intent.putExtras(bundle);

    startActivity(intent);
  }
}
