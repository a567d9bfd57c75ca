/*
 * Three-wheel picker for province, city and district. The Region tree is loaded once from the
 * zone.json asset with Gson during construction. Three name lists mirror the currently selected
 * branch, and three indices track the selection. Choosing on a higher wheel resets the lower
 * indices to 0, reloads the lower wheels' names and notifies the change listener at each level.
 * Confirm turns the indices back into Regions and reports their names and ids, using an empty
 * district name and id 0 when the city has no districts.
 */
package com.brirobex.commonview.pictimeview;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DistrictPicker extends WheelPickerView
{
	/**
	 * Tree of provinces, each holding its cities as children, each city holding its districts as
	 * children.
	 */
	protected List<Region> districts;
	private ArrayList<String> provinceNames = new ArrayList<>();
	private ArrayList<String> cityNames = new ArrayList<>();
	private ArrayList<String> districtNames = new ArrayList<>();
	/**
	 * These are positions in the province list, in the selected province's cities and in the
	 * selected city's districts. They must stay inside those lists, since confirm and the name
	 * loaders index with them directly.
	 */
	private int provinceIndex = 0;
	private int cityIndex = 0;
	private int districtIndex = 0;
	private String provinceLabel = "";
	private String cityLabel = "";
	private OnDistrictChangeListener changeListener;
	private OnDistrictPickedListener pickedListener;
	@DateMode
	private int mode = 0;
	private int textSize = 17;
	private boolean isSelectionLocked = false;

	public DistrictPicker(Activity activity, @DateMode int mode)
	{
		super(activity);
		// A mode of -1 is refused with an exception before any data loads.
		if (mode == -1) {
			throw new IllegalArgumentException("The modes are NONE at the same time");
		}
		this.mode = mode;
		// Loading in the constructor means districts is ready before setSelectedIndex or
		// createMainContent use it.
		loadDistrictData();
	}

	/**
	 * Takes region ids, not positions, and resolves them in order, because each search runs inside
	 * the branch the previous one chose; an unknown id falls back to position 0. createMainContent
	 * reads these indices when it builds the wheels.
	 */
	public void setSelectedIndex(int province, int city, int district) {
		provinceIndex = findProvinceIndex(province);
		cityIndex = findCityIndex(provinceIndex, city);
		districtIndex = findDistrictIndex(provinceIndex, cityIndex, district);
	}

	/**
	 * Linear search by id: for province ids 11, 12, 13, id 13 gives 2, and an absent id gives 0.
	 */
	private int findProvinceIndex(int provinceId) {
		int index = 0;
		boolean found = false;
		for (Region province : districts) {
			if (province.getId() == provinceId) {
				found = true;
				break;
			}
			index++;
		}
		if (found) {
			return index;
		}
		return 0;
	}

	private int findCityIndex(int provinceIndex, int cityId) {
		int index = 0;
		boolean found = false;
		for (Region c : districts.get(provinceIndex).getChildren()) {
			if (c.getId() == cityId) {
				found = true;
				break;
			}
			index++;
		}
		if (found) {
			return index;
		}
		return 0;
	}

	private int findDistrictIndex(int provinceIndex, int cityIndex, int districtId) {
		int index = 0;
		boolean found = false;
		List<Region> districts = this.districts.get(provinceIndex).getChildren().get(cityIndex).getChildren();
		// A city whose district list is null or empty yields position 0.
		if (districts != null && districts.size() > 0) {
			for (Region district : districts) {
				if (district.getId() == districtId) {
					found = true;
					break;
				}
				index++;
			}
		}
		if (found) {
			return index;
		}
		return 0;
	}

	public void setOnDistrictPickedListener(OnDistrictPickedListener listener) {
		pickedListener = listener;
	}

	/**
	 * Copies the picker's shared styling fields onto one wheel. A wheel that is GONE is left
	 * untouched.
	 */
	protected void setupWheel(WheelView view) {
		if (view.getVisibility() == View.GONE) {
			return;
		}
		view.setLineSpaceMultiplier(lineSpacingMultiplier);
		view.setTextPadding(selectedTextColor);
		view.setTextSize(textSize);
		view.setTypeface(typeface);
		view.setTextColor(hintTextColor, normalTextColor);
		view.setDividerConfig(wheelConfig);
		view.setOffset(visibleItemCount);
		view.setCycleDisable(cyclic);
		view.setUseWeight(useWeight);
		view.setTextSizeAutoFit(showLabel);
	}

	private void initWheelDefaults() {
		selectedTextColor = 6;
	}

	@Override
	protected View createMainContent() {
		// This has to run before the setupWheel calls below, which read the value it sets.
		initWheelDefaults();

		setTextGravity(Gravity.CENTER_VERTICAL);
		setLinkage(true);

		// The name lists are filled from the current indices before the wheels receive them, so
		// positions set through setSelectedIndex become the starting selection.
		loadProvinceNames();
		loadCityNames(provinceIndex);
		loadDistrictNames(provinceIndex, cityIndex);

		FrameLayout wheelLayout = (FrameLayout) LayoutInflater.from(getContext())
				.inflate(org.lanvavo.dingwork.R.layout.district_picker_layout, null);
		// The layout's year, month and day wheels serve as the province, city and district wheels.
		final WheelView yearWheel = (WheelView) wheelLayout.findViewById(org.lanvavo.dingwork.R.id.year_wheel);
		final WheelView monthWheel = (WheelView) wheelLayout.findViewById(org.lanvavo.dingwork.R.id.month_wheel);
		final WheelView dayWheel = (WheelView) wheelLayout.findViewById(org.lanvavo.dingwork.R.id.day_wheel);

		setupWheel(yearWheel);
		setupWheel(monthWheel);
		setupWheel(dayWheel);

		// setup the province wheel
		if (yearWheel.getVisibility() == View.VISIBLE) {
			// A zero width with weight 1 makes the visible wheels share the row equally.
			yearWheel.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
			yearWheel.setItems(provinceNames, provinceIndex, "");
			yearWheel.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
				@Override
				public void onSelected(int index) {
					provinceIndex = index;
					// City and district reset to 0 because the old positions pointed into another
					// province's lists.
					cityIndex = 0;
					districtIndex = 0;
					if (changeListener != null) {
						changeListener.onProvinceChanged(provinceIndex);
					}

					// apply to city wheel
					loadCityNames(provinceIndex);
					monthWheel.setItems(cityNames, cityIndex, "");
					if (changeListener != null) {
						changeListener.onCityChanged(cityIndex);
					}

					// apply to district wheel
					loadDistrictNames(provinceIndex, cityIndex);
					dayWheel.setItems(districtNames, districtIndex, "");
					if (changeListener != null) {
						changeListener.onDistrictChanged(districtIndex);
					}
				}
			});
		}

		// setup the city wheel
		if (monthWheel.getVisibility() == View.VISIBLE) {
			monthWheel.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
			monthWheel.setItems(cityNames, cityIndex, "");
			monthWheel.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
				@Override
				public void onSelected(int index) {
					cityIndex = index;
					// A new city only invalidates the district position; the province stays as it
					// was.
					districtIndex = 0;
					if (changeListener != null) {
						changeListener.onCityChanged(cityIndex);
					}

					loadDistrictNames(provinceIndex, cityIndex);
					dayWheel.setItems(districtNames, districtIndex, "");
					if (changeListener != null) {
						changeListener.onDistrictChanged(districtIndex);
					}
				}
			});
		}

		// setup the district wheel
		if (dayWheel.getVisibility() == View.VISIBLE) {
			dayWheel.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
			dayWheel.setItems(districtNames, districtIndex, "");
			dayWheel.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
				@Override
				public void onSelected(int index) {
					districtIndex = index;
					if (changeListener != null) {
						changeListener.onDistrictChanged(districtIndex);
					}
				}
			});
		}
		return wheelLayout;
	}

	@Override
	protected void onConfirmClick() {
		// Without a picked listener, confirm does nothing.
		if (pickedListener == null) {
			return;
		}
		Region province = districts.get(provinceIndex);
		Region city = districts.get(provinceIndex).getChildren().get(cityIndex);
		Region district = null;
		// This local list holds the selected city's districts and hides the field of the same name
		// within this method.
		List<Region> districts = city.getChildren();
		if (districts != null && districts.size() > 0) {
			district = districts.get(districtIndex);
		}
		if (district != null) {
			pickedListener.onDistrictTimePicked(
					province.getName(),
					province.getId(),
					city.getName(),
					city.getId(),
					district.getName(),
					district.getId());
		} else {
			// A city without districts reports an empty district name and id 0.
			pickedListener.onDistrictTimePicked(
					province.getName(),
					province.getId(),
					city.getName(),
					city.getId(),
					"",
					0);
		}
	}

	private void loadProvinceNames() {
		provinceNames.clear();
		for (Region province : districts) {
			provinceNames.add(province.getName());
		}
	}

	private void loadCityNames(int index) {
		cityNames.clear();
		for (Region city : districts.get(index).getChildren()) {
			cityNames.add(city.getName());
		}
	}

	private void loadDistrictNames(int provinceIndex, int cityIndex) {
		districtNames.clear();
		for (Region district : districts.get(provinceIndex).getChildren().get(cityIndex).getChildren()) {
			districtNames.add(district.getName());
		}
	}

	/**
	 * Reads a UTF-8 asset and joins its lines without line breaks, which leaves JSON intact. On an
	 * I/O error it prints the trace and returns whatever was read, possibly nothing.
	 * try-with-resources closes the reader on both paths.
	 */
	public static String readAssetFile(Context mContext, String file) {
		StringBuilder returnString = new StringBuilder();
		AssetManager assets = mContext.getAssets();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(assets.open(file), "utf-8"))) {
			String line = "";
			while ((line = reader.readLine()) != null) {
				returnString.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return returnString.toString();
	}

	private void loadDistrictData() {
		// The TypeToken keeps the List<Region> element type, which Gson needs to build Region
		// objects rather than generic maps.
		Type districtData = new TypeToken<List<Region>>() {}.getType();
		String districtDataJson = readAssetFile(activity, "zone.json");
		districts = (List<Region>) new Gson().fromJson(districtDataJson, districtData);
	}

	@Retention(RetentionPolicy.SOURCE)
	public @interface DateMode {}

	/**
	 * Receives the new position at each level after a wheel selection. A province change reports
	 * all three levels, with the city and district both at 0.
	 */
	public interface OnDistrictChangeListener
	{
		public void onProvinceChanged(int index);

		public void onCityChanged(int index);

		public void onDistrictChanged(int index);
	}

	/**
	 * Called on confirm with the chosen names and ids, from province down to district.
	 */
	public interface OnDistrictPickedListener
	{
		public void onDistrictTimePicked(String provinceName, int provinceId,
										 String cityName, int cityId,
										 String districtName, int districtId);
	}
}
