/*
 * Three-wheel date picker: one wheel lists month names from the default locale, one lists the
 * years from 90 to 18 years before the current year, and one lists the days of the chosen month.
 * When the month or year wheel changes, it recomputes the day count through numberOfDaysInMonth
 * and rebuilds the day wheel. Every wheel change pushes a timestamp built by BirthdayUtil to the
 * listener, if one is set. getData instead reads the three wheel positions directly and resyncs
 * the selection fields from them.
 */
package de.dravaria.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.aigestudio.wheelpicker.WheelPicker;

import de.dravaria.R;
import de.dravaria.utils.BirthdayUtil;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class DataPikerLikeIOS extends LinearLayout {

    private WheelPicker wheelLeft;
    private WheelPicker wheelCenter;
    private WheelPicker wheelRight;
    /**
     * Zero-based month index, as Calendar and GregorianCalendar expect, so position 0 of the month
     * wheel is January.
     */
    private int selectMonth = 0;
    /**
     * One-based day of month, equal to the day wheel's position plus one.
     */
    private int selectDay = 1;
    private int maxDaysInMont = 31;
    private int selectYear = 1999;
    /**
     * Years in ascending order; a year wheel position indexes this list directly.
     */
    private List<Integer> years = new ArrayList<>();
    private DataPikerLikeIOSListener mDataPikerLikeIOSListener;

    /**
     * Every constructor ends in uiInit, so the wheels exist whichever constructor the layout
     * inflater uses.
     */
    public DataPikerLikeIOS(Context context) {
        super(context);
        uiInit();
    }

    public DataPikerLikeIOS(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        uiInit();
    }

    public DataPikerLikeIOS(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        uiInit();
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public DataPikerLikeIOS(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        uiInit();
    }

    public DataPikerLikeIOSListener getmDataPikerLikeIOSListener() {
        return mDataPikerLikeIOSListener;
    }

    public void setmDataPikerLikeIOSListener(DataPikerLikeIOSListener mDataPikerLikeIOSListener) {
        this.mDataPikerLikeIOSListener = mDataPikerLikeIOSListener;
    }

    void uiInit() {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout's children here, which the findViewById
        // calls in initDataPiker need.
        inflater.inflate(R.layout.data_piker_like_ios, this);
        initDataPiker();
    }

    private void initDataPiker() {

        wheelLeft = this.findViewById(R.id.main_wheel_left);
        wheelCenter = this.findViewById(R.id.main_wheel_center);

        wheelRight = findViewById(R.id.main_wheel_right);



        String[] months = new DateFormatSymbols().getMonths();
        List<String> monthNames = new ArrayList<>();
        for (String month : months) {
            monthNames.add(month);
        }
        wheelLeft.setData(monthNames);
        wheelLeft.setSelectedItemPosition(0);



        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        years = new ArrayList<>();
        // Inclusive range: with current year Y the list runs from Y-90 up to Y-18, which is 73
        // entries, and position 0 is the oldest year.
        for (int i = cal.get(Calendar.YEAR) - 90; i <= cal.get(Calendar.YEAR) - 18; i++) {
            years.add(i);
        }
        wheelRight.setData(years);
        wheelRight.setSelectedItemPosition(years.indexOf(selectYear));
        // At start maxDaysInMont is still 31, which matches January at month position 0.
        setCountDaysInMonth(wheelCenter);


        wheelLeft.setVisibleItemCount(3);

        wheelLeft.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                selectMonth = position;
                // Recomputed with the current year so that February follows leap years.
                maxDaysInMont = numberOfDaysInMonth(selectMonth, selectYear);
                setCountDaysInMonth(wheelCenter);
                setData();

            }
        });


        wheelRight.setVisibleItemCount(3);

        wheelRight.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                // The year is looked up in years rather than taken from data, and then the day
                // count is redone: February gives 28 days for 1999 and 29 for 2000.
                selectYear = years.get(position);
                maxDaysInMont = numberOfDaysInMonth(selectMonth, selectYear);
                setCountDaysInMonth(wheelCenter);
                setData();
            }
        });


        wheelCenter.setVisibleItemCount(3);

        wheelCenter.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                selectDay = position + 1;
                setData();
            }
        });


    }

    // Return the number of days in the given month of the given year.
    public static int numberOfDaysInMonth(int month, int year) {
        // GregorianCalendar takes a zero-based month, so numberOfDaysInMonth(1, 2000) asks for
        // February 2000 and returns 29, while (1, 1999) returns 28.
        return new GregorianCalendar(year, month, 1).getActualMaximum(Calendar.DATE);
    }

    /**
     * Replaces the day wheel's data with the numbers 1 to maxDaysInMont, and keeps the selected day
     * within them. The parameter shadows the field of the same name.
     */
    private void setCountDaysInMonth(WheelPicker wheelCenter) {
        List<Integer> arrDays = new ArrayList<>();
        for (int i = 1; i <= maxDaysInMont; i++) {
            arrDays.add(i);
        }
        wheelCenter.setData(arrDays);
        // If day 31 was selected and the month changes to April, maxDaysInMont is 30 and selectDay
        // becomes 30.
        selectDay = Math.min(selectDay, maxDaysInMont);
    }


    void setData() {
        // The inner overload turns year, month and day into a value, and the outer overload turns
        // that value into a String, which is parsed to long below.
        String birthday = BirthdayUtil.getBirthdayTimeStamp(BirthdayUtil.getBirthdayTimeStamp(selectYear, selectMonth, selectDay));
        // Without a listener the value is computed and then dropped.
        if (mDataPikerLikeIOSListener != null) mDataPikerLikeIOSListener.data(Long.parseLong(birthday));
    }

    public long getData() {
        // Reads the wheels rather than the last listener values, so the fields are overwritten
        // with what is shown now.
        selectMonth = wheelLeft.getCurrentItemPosition();
        selectYear = years.get(wheelRight.getCurrentItemPosition());
        selectDay = wheelCenter.getCurrentItemPosition() + 1;
        return BirthdayUtil.getBirthdayTimeStamp(selectYear, selectMonth, selectDay);
    }


    /**
     * Receives the timestamp after each wheel change.
     */
    public interface DataPikerLikeIOSListener {
        void data(long time);
    }

}
