package ru.alrafen.autogeo.net;

/**
 * Общий интерфейс сетевых классов приложения.
 */
public interface NetConstants {
}
