package com.zalbevia.teacher.viewmodel.event
