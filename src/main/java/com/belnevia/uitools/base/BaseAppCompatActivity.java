package com.belnevia.uitools.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The AppCompatActivity the screens extend.
 */
public class BaseAppCompatActivity extends AppCompatActivity {
}
